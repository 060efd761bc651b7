// Replacement for Google's place autocomplete, place details and reverse-geocode web APIs, not the real service.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answers over the places listed in places.json, in the JSON shape util/Utils parses: autocomplete
 * matches the typed text in a place's name or address, details returns a place by its reference and
 * reverse geocode returns the place nearest to the point.
 */
class Places {

    private final List<JsonObject> places = new ArrayList<JsonObject>();

    Places(Path file) throws IOException {
        String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            places.add(toGoogle(e.getAsJsonObject()));
        }
    }

    /** GET .../place/autocomplete/json?input=... */
    JsonObject autocomplete(Map<String, String> query) {
        // Google's autocomplete also needs a key and gives at most five predictions from its own
        // data; this stub reads only input, returns every listed place whose name or address
        // contains it case-insensitively, and answers a missing input with ZERO_RESULTS, where
        // Google answers INVALID_REQUEST.
        String input = query.getOrDefault("input", "").trim().toLowerCase();
        JsonArray predictions = new JsonArray();
        for (JsonObject p : places) {
            String name = p.get("name").getAsString();
            String address = p.get("formatted_address").getAsString();
            if (!input.isEmpty() && (name.toLowerCase().contains(input) || address.toLowerCase().contains(input))) {
                JsonObject prediction = new JsonObject();
                // Each prediction holds only description and reference, while Google's also carry
                // place_id, terms, types and matched substrings.
                prediction.addProperty("description", address.startsWith(name) ? address : name + ", " + address);
                prediction.add("reference", p.get("reference"));
                predictions.add(prediction);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("predictions", predictions);
        reply.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        return reply;
    }

    /** GET .../place/details/json?reference=... */
    JsonObject details(Map<String, String> query) {
        JsonObject reply = new JsonObject();
        for (JsonObject p : places) {
            // A missing reference never matches here and gives NOT_FOUND, where Google's details
            // call answers INVALID_REQUEST.
            if (p.get("reference").getAsString().equals(query.get("reference"))) {
                reply.add("result", p);
            }
        }
        reply.addProperty("status", reply.has("result") ? "OK" : "NOT_FOUND");
        return reply;
    }

    /** GET .../geocode/json?latlng=lat,lng */
    JsonObject reverseGeocode(Map<String, String> query) {
        String[] latLng = query.getOrDefault("latlng", "").split(",");
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        if (latLng.length != 2) {
            reply.add("results", results);
            reply.addProperty("status", "INVALID_REQUEST");
            return reply;
        }
        double lat = Double.parseDouble(latLng[0]);
        double lng = Double.parseDouble(latLng[1]);
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        // Google returns several results of differing precision from worldwide map data; this stub
        // returns at most one, the listed place nearest by a flat distance, however far away it
        // lies.
        for (JsonObject p : places) {
            JsonObject location = p.getAsJsonObject("geometry").getAsJsonObject("location");
            double dLat = location.get("lat").getAsDouble() - lat;
            double dLng = (location.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = p;
            }
        }
        if (nearest != null) {
            results.add(nearest);
        }
        reply.add("results", results);
        reply.addProperty("status", nearest == null ? "ZERO_RESULTS" : "OK");
        return reply;
    }

    /**
     * Turns one places.json entry into a Google place: its address components, a formatted
     * address ("350 5th Ave, New York, NY 10118, USA"; the name stands first when it has no street)
     * and its geometry. A place without a country is in the United States.
     */
    private static JsonObject toGoogle(JsonObject src) {
        JsonArray components = new JsonArray();
        String street = src.has("street_number") ? src.get("street_number").getAsString() + " " + shortName(src.get("route")) : src.get("name").getAsString();
        if (src.has("street_number")) {
            components.add(component(src.get("street_number"), "street_number"));
            components.add(component(src.get("route"), "route"));
        }
        components.add(component(src.get("locality"), "locality"));
        components.add(component(src.get("county"), "administrative_area_level_2"));
        components.add(component(src.get("state"), "administrative_area_level_1"));
        JsonElement country = src.has("country") ? src.get("country") : new JsonParser().parse("[\"United States\",\"US\"]");
        components.add(component(country, "country"));
        components.add(component(src.get("postal_code"), "postal_code"));

        JsonObject location = new JsonObject();
        location.add("lat", src.get("lat"));
        location.add("lng", src.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);

        JsonObject place = new JsonObject();
        place.add("reference", src.get("reference"));
        place.add("name", src.get("name"));
        place.addProperty("formatted_address", street + ", " + src.get("locality").getAsString() + ", " + shortName(src.get("state")) + " "
                + src.get("postal_code").getAsString() + ", " + ("US".equals(shortName(country)) ? "USA" : shortName(country)));
        place.add("address_components", components);
        place.add("geometry", geometry);
        return place;
    }

    /** A value is either one name or a [long_name, short_name] pair. */
    private static JsonObject component(JsonElement value, String type) {
        JsonArray types = new JsonArray();
        types.add(new JsonPrimitive(type));
        JsonObject component = new JsonObject();
        component.addProperty("long_name", value.isJsonArray() ? value.getAsJsonArray().get(0).getAsString() : value.getAsString());
        component.addProperty("short_name", shortName(value));
        component.add("types", types);
        return component;
    }

    private static String shortName(JsonElement value) {
        return value.isJsonArray() ? value.getAsJsonArray().get(1).getAsString() : value.getAsString();
    }
}
