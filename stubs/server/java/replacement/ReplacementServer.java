// Replacement for the ride-booking REST backend and for Google's place and geocode web APIs, not the real services.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps users, rides, booking criteria, push tokens and car positions in memory and answers the
 * calls of network/RegistrationClient, ReservationClient and GpsClient, plus Google's place and
 * geocode calls of util/Utils (see Places). The driver's side is addStatusMessage and
 * setVehiclePosition, also reachable over HTTP (POST /driver/{conf}/status, PUT
 * /driver/{conf}/position). Errors carry their user text in the HTTP reason phrase, which is what
 * the app shows, so the status line is written here rather than by a stock HTTP server.
 */
public class ReplacementServer {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final List<String> DRIVER_STATUS_TYPES = Arrays.asList("Enroute", "On-Scene", "Unload", "VendorCancel");

    /** Required booking criteria with their first defaults ("name=default"), by provider_id; other providers need none. */
    private static final Map<String, String[]> REQUIRED_CRITERIA = new HashMap<String, String[]>();
    static {
        REQUIRED_CRITERIA.put("29", new String[]{"Cost Center=", "Department=Operations"});
        REQUIRED_CRITERIA.put("2", new String[]{"Employee ID="});
    }

    private final ServerSocket serverSocket;
    private final Places places;

    // Keyed by ids = provider_id/provider_account_id/provider_subaccount_id/profile_id
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Map<String, String>> savedCriteria = new HashMap<String, Map<String, String>>();
    // Keyed by ids/device_token
    private final Map<String, String> pushTokens = new HashMap<String, String>();
    // Keyed by vendor_confirmation_no
    private final Map<String, JsonObject> rides = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> positions = new HashMap<String, JsonObject>();
    private int nextConfirmationNo = 100001;

    /** An answer other than 200 OK; its message is the reason phrase. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    private static class Request {
        String method;
        List<String> segments = new ArrayList<String>();
        Map<String, String> query = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        String body;
    }

    private ReplacementServer(int port) throws IOException {
        places = new Places(Paths.get(System.getProperty("replacement.dir", "stubs/server"), "places.json"));
        // Listens on plain HTTP on the loopback address only, whereas Google's place and geocode
        // services answer over HTTPS on public hosts.
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts serving on 127.0.0.1:port (0 = a free port) on background threads. */
    public static ReplacementServer start(int port) throws IOException {
        final ReplacementServer server = new ReplacementServer(port);
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                server.acceptLoop();
            }
        }, "replacement-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    /** Base URL for the app's SERVER_URL setting. */
    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** Value for the app setting PLACES_API_URL. */
    public String placesUrl() {
        return url() + "/maps/api/place";
    }

    /** Value for the app setting GEOCODE_API_URL. */
    public String geocodeUrl() {
        return url() + "/maps/api/geocode/json";
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The push token stored for a user's device (ids = provider_id/account/subaccount/profile), or null. */
    public synchronized String pushToken(String ids, String deviceToken) {
        return pushTokens.get(ids + "/" + deviceToken);
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement backend (SERVER_URL): " + server.url());
        System.out.println("Places (PLACES_API_URL):          " + server.placesUrl());
        System.out.println("Geocode (GEOCODE_API_URL):        " + server.geocodeUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- driver's side

    /** Adds a driver status message (Enroute, On-Scene, Unload or VendorCancel) to a ride, stamped now. */
    public synchronized void addStatusMessage(String conf, String type, String message) {
        JsonObject ride = ride(conf);
        if (!DRIVER_STATUS_TYPES.contains(type)) {
            throw new Failure(400, "Unknown status message type");
        }
        JsonObject statusMessage = new JsonObject();
        statusMessage.addProperty("status_message_type", type);
        statusMessage.addProperty("message_datetime", now());
        statusMessage.addProperty("message", message);
        ride.getAsJsonArray("status_messages").add(statusMessage);
    }

    /** Sets where the car of a ride is now. */
    public synchronized void setVehiclePosition(String conf, double lat, double lon) {
        JsonObject ride = ride(conf);
        JsonObject position = new JsonObject();
        position.add("provider_id", ride.get("provider_id"));
        position.addProperty("provider_vehicle_id", "Car " + conf);
        position.addProperty("provider_driver_id", "Driver " + conf);
        position.addProperty("driver_first_name", "Pat");
        position.addProperty("driver_last_name", "Driver");
        position.addProperty("local_ts", now());
        position.addProperty("latitude", lat);
        position.addProperty("longitude", lon);
        positions.put(conf, position);
    }

    // ---------------------------------------------------------------- HTTP

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }, "replacement-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads one request, answers it and closes the connection. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Request request = new Request();
            request.method = requestLine[0];
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
            }
            // The body is read only by Content-Length, so a chunked request body, which HTTP/1.1
            // allows, is left unread and the request is handled as if it had no body.
            byte[] body = new byte[Integer.parseInt(request.headers.getOrDefault("content-length", "0"))];
            for (int n = 0, read; n < body.length; n += read) {
                if ((read = in.read(body, n, body.length - n)) < 0) {
                    throw new IOException("Request body cut short");
                }
            }
            request.body = new String(body, StandardCharsets.UTF_8);
            String[] target = requestLine[1].split("\\?", 2);
            // Empty segments are kept (an empty id, or the "//" of a callback URI). Segments are
            // percent-encoded; a '+' in a path is a plus sign.
            for (String segment : target[0].substring(1).split("/", -1)) {
                request.segments.add(URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8"));
            }
            if (target.length > 1) {
                for (String pair : target[1].split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }

            int status = 200;
            String reason = "OK";
            String reply;
            try {
                synchronized (this) {
                    reply = handle(request).toString();
                }
            } catch (Failure f) {
                status = f.status;
                reason = f.getMessage();
                reply = "";
            } catch (RuntimeException e) {
                status = 400;
                reason = "Bad request: " + e;
                reply = "";
            }
            System.out.println("replacement: " + request.method + " " + target[0] + " -> " + status + " " + reason);

            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // Every answer carries Connection: close and the socket is closed after one request,
            // so the persistent connections that HTTP/1.1 uses by default are never kept.
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + reason.replaceAll("[\r\n]", " ") + "\r\n");
            head.append("Content-Type: application/json; charset=utf-8\r\n");
            head.append("Content-Length: ").append(bytes.length).append("\r\n");
            if (status == 401) {
                head.append("WWW-Authenticate: Basic realm=\"replacement\"\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.out.println("replacement: dropped a request: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("Connection closed mid-request");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private JsonElement handle(Request r) {
        List<String> seg = r.segments;
        String first = seg.get(0);
        String method = r.method;

        // Google serves these paths under /maps/api/; here the second segment is not checked, so
        // any word in its place reaches the same replies, and no key parameter is asked for.
        if (first.equals("maps") && seg.size() >= 4) {
            String api = String.join("/", seg.subList(2, seg.size()));
            if (api.equals("place/autocomplete/json")) {
                return places.autocomplete(r.query);
            } else if (api.equals("place/details/json")) {
                return places.details(r.query);
            } else if (api.equals("geocode/json")) {
                return places.reverseGeocode(r.query);
            }
        } else if (first.equals("driver") && seg.size() == 3) {
            JsonObject body = new JsonParser().parse(r.body).getAsJsonObject();
            if (method.equals("POST") && seg.get(2).equals("status")) {
                addStatusMessage(seg.get(1), string(body, "status_message_type"), string(body, "message"));
                return ride(seg.get(1));
            } else if (method.equals("PUT") && seg.get(2).equals("position")) {
                setVehiclePosition(seg.get(1), body.get("latitude").getAsDouble(), body.get("longitude").getAsDouble());
                return positions.get(seg.get(1));
            }
        } else if (first.equals("reservation") && method.equals("GET") && seg.size() >= 2) {
            // Exactly the four ids is the list; anything longer is the push callback's URI
            return seg.size() == 5 ? getReservations(r, String.join("/", seg.subList(1, 5))) : reservationCallback(r);
        } else if (seg.size() >= 5) {
            String ids = String.join("/", seg.subList(1, 5));
            String last = seg.size() == 6 ? seg.get(5) : null;
            if (first.equals("registration") && last != null) {
                if (method.equals("GET")) {
                    return authenticate(r, ids);
                } else if (method.equals("POST")) {
                    return register(r, ids, last);
                } else if (method.equals("PUT")) {
                    return updateAccount(r, ids);
                }
            } else if (first.equals("registrationverification") && last == null && method.equals("POST")) {
                JsonObject user = authenticate(r, ids);
                System.out.println("replacement: activation email sent again to " + string(user, "email_address"));
                return new JsonObject();
            } else if (first.equals("pushnotification") && last != null && method.equals("PUT")) {
                authenticate(r, ids);
                pushTokens.put(ids + "/" + last, new JsonParser().parse(r.body).getAsString());
                return new JsonObject();
            } else if (first.equals("reservation")) {
                if (method.equals("POST") && last == null) {
                    return createReservation(r, ids);
                } else if (method.equals("PUT") && last != null) {
                    return editReservation(r, ids, last);
                } else if (method.equals("DELETE") && last != null) {
                    return cancelReservation(r, ids, last);
                }
            } else if (first.equals("accountuserbookingcriterion") && last == null) {
                authenticate(r, ids);
                if (method.equals("PUT")) {
                    Map<String, String> saved = savedCriteria.computeIfAbsent(ids, k -> new HashMap<String, String>());
                    for (JsonElement e : new JsonParser().parse(r.body).getAsJsonArray()) {
                        saved.put(string(e.getAsJsonObject(), "booking_criterion_name"), string(e.getAsJsonObject(), "booking_criterion_value"));
                    }
                }
                if (method.equals("GET") || method.equals("PUT")) {
                    return requiredCriteria(ids);
                }
            } else if (first.equals("gps") && last != null && method.equals("GET")) {
                authenticate(r, ids);
                ownRide(ids, last);
                if (!positions.containsKey(last)) {
                    throw new Failure(404, "No vehicle position");
                }
                return positions.get(last);
            }
        }
        throw new Failure(404, "Not found");
    }

    // ---------------------------------------------------------------- accounts

    /** Decodes "Authorization: Basic ..." into {email, password}; whitespace (Android adds newlines) is dropped first. */
    private static String[] credentials(Request r) {
        String auth = r.headers.getOrDefault("authorization", "");
        if (!auth.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(auth.substring(6).replaceAll("\\s", "")), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    /** The user at these ids, when the request carries that user's email and password. */
    private JsonObject authenticate(Request r, String ids) {
        JsonObject user = users.get(ids);
        String[] credentials = credentials(r);
        if (user == null || credentials == null || !credentials[0].equalsIgnoreCase(string(user, "email_address"))
                || !credentials[1].equals(passwords.get(ids))) {
            throw new Failure(401, "Invalid email or password");
        }
        return user;
    }

    private JsonObject register(Request r, String ids, String deviceToken) {
        JsonObject body = new JsonParser().parse(r.body).getAsJsonObject();
        String[] credentials = credentials(r);
        String email = body.has("email_address") ? string(body, "email_address") : credentials == null ? "" : credentials[0];
        String password = body.has("password") ? string(body, "password") : credentials == null ? "" : credentials[1];
        if (email.isEmpty() || password.isEmpty()) {
            throw new Failure(400, "Email and password are required");
        }
        for (Map.Entry<String, JsonObject> e : users.entrySet()) {
            // The same account registering again (e.g. from a new install) with its password is let in
            boolean sameAccount = e.getKey().equals(ids) && password.equals(passwords.get(ids));
            if (email.equalsIgnoreCase(string(e.getValue(), "email_address")) && !sameAccount) {
                throw new Failure(409, "Email already registered");
            }
            if (e.getKey().equals(ids) && !email.equalsIgnoreCase(string(e.getValue(), "email_address"))) {
                throw new Failure(409, "Profile already registered");
            }
        }
        try {
            Integer.parseInt(ids.split("/")[0]);
        } catch (NumberFormatException e) {
            throw new Failure(400, "Unknown provider");
        }
        JsonObject user = new JsonObject();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("password")) {
                user.add(e.getKey(), e.getValue());
            }
        }
        setIds(user, ids);
        user.addProperty("email_address", email);
        for (String field : new String[]{"first_name", "last_name", "phone_number"}) {
            user.addProperty(field, string(user, field));
        }
        user.addProperty("username", string(user, "username").isEmpty() ? email : string(user, "username"));
        user.addProperty("device_token", deviceToken);
        user.addProperty("platform_name", string(user, "platform_name").isEmpty() ? "Android" : string(user, "platform_name"));
        user.addProperty("platform_version", string(user, "platform_version").isEmpty() ? "4.4" : string(user, "platform_version"));
        user.addProperty("is_active", true);
        users.put(ids, user);
        passwords.put(ids, password);
        return user;
    }

    /** Authenticated by the ids in the path and the password in the header, since the email itself may change. */
    private JsonObject updateAccount(Request r, String ids) {
        JsonObject user = users.get(ids);
        String[] credentials = credentials(r);
        if (user == null || credentials == null || !credentials[1].equals(passwords.get(ids))) {
            throw new Failure(401, "Invalid email or password");
        }
        JsonObject body = new JsonParser().parse(r.body).getAsJsonObject();
        String email = body.has("email_address") ? string(body, "email_address") : string(user, "email_address");
        for (Map.Entry<String, JsonObject> e : users.entrySet()) {
            if (!e.getKey().equals(ids) && email.equalsIgnoreCase(string(e.getValue(), "email_address"))) {
                throw new Failure(409, "Email already registered");
            }
        }
        // A username that was the email follows it
        boolean usernameIsEmail = string(user, "username").equalsIgnoreCase(string(user, "email_address"));
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().equals("is_active") && !e.getKey().equals("device_token") && !e.getValue().isJsonNull()) {
                user.add(e.getKey(), e.getValue());
            }
        }
        if (usernameIsEmail) {
            user.addProperty("username", email);
        }
        setIds(user, ids);
        if (!string(body, "password").isEmpty()) {
            passwords.put(ids, string(body, "password"));
        }
        return user;
    }

    // ---------------------------------------------------------------- rides

    private JsonArray getReservations(Request r, String ids) {
        authenticate(r, ids);
        JsonArray list = new JsonArray();
        for (JsonObject ride : rides.values()) {
            if (idsOf(ride).equals(ids)) {
                list.add(ride);
            }
        }
        return list;
    }

    private JsonObject createReservation(Request r, String ids) {
        authenticate(r, ids);
        JsonObject ride = new JsonParser().parse(r.body).getAsJsonObject();
        checkCriteria(ids, ride);
        setIds(ride, ids);
        ride.addProperty("vendor_confirmation_no", String.valueOf(nextConfirmationNo++));
        ride.remove("cancelled_timestamp");
        ride.add("status_messages", new JsonArray());
        if (!ride.has("requested_datetime")) {
            ride.addProperty("requested_datetime", now());
        }
        if (!ride.has("payment_method_id")) {
            ride.addProperty("payment_method_id", 1);
        }
        if (!ride.has("special_instructions")) {
            ride.addProperty("special_instructions", "");
        }
        if (!ride.has("booking_criteria")) {
            ride.add("booking_criteria", new JsonArray());
        }
        rides.put(ride.get("vendor_confirmation_no").getAsString(), ride);
        return ride;
    }

    /** Takes the sent ride as the new one, keeping what only the server decides: ids, status messages and cancellation. */
    private JsonObject editReservation(Request r, String ids, String conf) {
        authenticate(r, ids);
        JsonObject old = ownRide(ids, conf);
        if (old.has("cancelled_timestamp") || hasStatus(old, "VendorCancel") || hasStatus(old, "Unload")) {
            throw new Failure(409, "Ride can no longer be changed");
        }
        JsonObject ride = new JsonParser().parse(r.body).getAsJsonObject();
        checkCriteria(ids, ride);
        setIds(ride, ids);
        ride.addProperty("vendor_confirmation_no", conf);
        ride.add("status_messages", old.get("status_messages"));
        if (!ride.has("requested_datetime")) {
            ride.add("requested_datetime", old.get("requested_datetime"));
        }
        if (!ride.has("special_instructions")) {
            ride.addProperty("special_instructions", "");
        }
        if (!ride.has("payment_method_id")) {
            ride.addProperty("payment_method_id", 1);
        }
        if (!ride.has("booking_criteria")) {
            ride.add("booking_criteria", new JsonArray());
        }
        ride.remove("cancelled_timestamp");
        rides.put(conf, ride);
        return ride;
    }

    private JsonObject cancelReservation(Request r, String ids, String conf) {
        authenticate(r, ids);
        JsonObject ride = ownRide(ids, conf);
        if (ride.has("cancelled_timestamp") || hasStatus(ride, "VendorCancel") || hasStatus(ride, "On-Scene") || hasStatus(ride, "Unload")) {
            throw new Failure(409, "Ride can no longer be cancelled");
        }
        ride.addProperty("cancelled_timestamp", now());
        return ride;
    }

    /** GET /reservation/{uri}: the ride named by the last segment, for whoever the header names. */
    private JsonObject reservationCallback(Request r) {
        String[] credentials = credentials(r);
        for (Map.Entry<String, JsonObject> e : users.entrySet()) {
            if (credentials != null && credentials[0].equalsIgnoreCase(string(e.getValue(), "email_address"))) {
                authenticate(r, e.getKey());
                return ownRide(e.getKey(), r.segments.get(r.segments.size() - 1));
            }
        }
        throw new Failure(401, "Invalid email or password");
    }

    private JsonObject ride(String conf) {
        JsonObject ride = rides.get(conf);
        if (ride == null) {
            throw new Failure(404, "Reservation not found");
        }
        return ride;
    }

    private JsonObject ownRide(String ids, String conf) {
        JsonObject ride = rides.get(conf);
        if (ride == null || !idsOf(ride).equals(ids)) {
            throw new Failure(404, "Reservation not found");
        }
        return ride;
    }

    private static boolean hasStatus(JsonObject ride, String type) {
        for (JsonElement m : ride.getAsJsonArray("status_messages")) {
            if (type.equals(string(m.getAsJsonObject(), "status_message_type"))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- booking criteria

    /** The account's required criteria, each with its last saved value or else its first default. */
    private JsonArray requiredCriteria(String ids) {
        JsonArray list = new JsonArray();
        Map<String, String> saved = savedCriteria.getOrDefault(ids, new HashMap<String, String>());
        for (String criterion : REQUIRED_CRITERIA.getOrDefault(ids.split("/")[0], new String[0])) {
            String name = criterion.substring(0, criterion.indexOf('='));
            JsonObject c = new JsonObject();
            c.addProperty("booking_criterion_name", name);
            c.addProperty("booking_criterion_value", saved.getOrDefault(name, criterion.substring(criterion.indexOf('=') + 1)));
            list.add(c);
        }
        return list;
    }

    /** 400 when the ride leaves out a required criterion or leaves it empty. */
    private void checkCriteria(String ids, JsonObject ride) {
        Map<String, String> given = new HashMap<String, String>();
        if (ride.has("booking_criteria")) {
            for (JsonElement e : ride.getAsJsonArray("booking_criteria")) {
                given.put(string(e.getAsJsonObject(), "booking_criterion_name"), string(e.getAsJsonObject(), "booking_criterion_value"));
            }
        }
        for (JsonElement required : requiredCriteria(ids)) {
            String name = string(required.getAsJsonObject(), "booking_criterion_name");
            if (given.getOrDefault(name, "").trim().isEmpty()) {
                throw new Failure(400, "Booking criterion required: " + name);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void setIds(JsonObject o, String ids) {
        String[] parts = ids.split("/");
        o.addProperty("provider_id", Integer.parseInt(parts[0]));
        o.addProperty("provider_account_id", parts[1]);
        o.addProperty("provider_subaccount_id", parts[2]);
        o.addProperty("profile_id", parts[3]);
    }

    private static String idsOf(JsonObject o) {
        return string(o, "provider_id") + "/" + string(o, "provider_account_id") + "/" + string(o, "provider_subaccount_id") + "/" + string(o, "profile_id");
    }

    /** The string value of a key, or "" when absent or null. */
    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }
}
