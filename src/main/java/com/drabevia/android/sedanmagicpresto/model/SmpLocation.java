package com.drabevia.android.sedanmagicpresto.model;

import android.location.Address;
import android.location.Location;

import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMP Location Java Bean. A pickup or dropoff address. Field names are the location table's columns
 * and the JSON keys of toJson (Gson maps server JSON onto the same names); the four pickup
 * meta data fields travel only in JSON and on the reservation row.
 */
public class SmpLocation {
    private static final String TAG = SmpLocation.class.getCanonicalName();

    public static final String ADDRESS_TYPE_AIRPORT = "Airport";
    public static final String ADDRESS_TYPE_ADDRESS = "Address";

    private static final double METERS_PER_MILE = 1609.344;

    /**
     * Airport display name to its canonical location. The keys are what the airport picker shows.
     */
    public static final Map<String, SmpLocation> AIRPORT_MAP = new HashMap<String, SmpLocation>();

    /**
     * Airline display name to the airline code that is sent to the server.
     */
    public static final Map<String, String> AIRLINE_CODES_MAP = new HashMap<String, String>();

    static {
        addAirport("Los Angeles International Airport", "LAX", "1", "World Way", "Los Angeles", "CA", "90045", 33.9446, -118.408);
        addAirport("John F. Kennedy International Airport", "JFK", "", "", "Queens", "NY", "11430", 40.6413, -73.7781);
        addAirport("LaGuardia Airport", "LGA", "", "", "Queens", "NY", "11371", 40.7769, -73.8740);
        addAirport("Newark Liberty International Airport", "EWR", "3", "Brewster Rd", "Newark", "NJ", "07114", 40.6895, -74.1745);
        addAirport("O'Hare International Airport", "ORD", "10000", "W O'Hare Ave", "Chicago", "IL", "60666", 41.9742, -87.9073);
        addAirport("San Francisco International Airport", "SFO", "", "", "San Francisco", "CA", "94128", 37.6213, -122.3790);

        AIRLINE_CODES_MAP.put("Alaska Airlines", "AS");
        AIRLINE_CODES_MAP.put("American Airlines", "AA");
        AIRLINE_CODES_MAP.put("Delta Air Lines", "DL");
        AIRLINE_CODES_MAP.put("JetBlue Airways", "B6");
        AIRLINE_CODES_MAP.put("Southwest Airlines", "WN");
        AIRLINE_CODES_MAP.put("United Airlines", "UA");
    }

    private static void addAirport(String name, String code, String streetNo, String streetName, String city,
            String state, String zip, double latitude, double longitude) {
        SmpLocation airport = new SmpLocation();
        airport.name = name;
        airport.airport_code = code;
        airport.street_no = streetNo;
        airport.street_name = streetName;
        airport.city = city;
        airport.state = state;
        airport.zip_code = zip;
        airport.country = "USA";
        airport.address_type = ADDRESS_TYPE_AIRPORT;
        airport.latitude = latitude;
        airport.longitude = longitude;
        airport.auto_complete = airport.toString();
        AIRPORT_MAP.put(name, airport);
    }

    // Client-side only
    private long sqlitePrimaryKey = -1;
    private String line1;
    private String county;
    private boolean fromGps;

    // Location table columns
    private String name;
    private String street_no;
    private String street_name;
    private String city;
    private String state;
    private String zip_code;
    private String country;
    private String auto_complete;
    private String address_type;
    private String airport_code;
    private double latitude;
    private double longitude;

    // Pickup meta data (stored on the reservation row)
    private String pickup_point;
    private String airline;
    private String flight_number;
    private String airport_pickup_point;

    /**
     * Empty constructor. The location has no SQLite key yet (-1) and sits at 0,0.
     */
    public SmpLocation() {
    }

    /**
     * Builds a location from a geocoded address. Missing text parts become empty strings. Without
     * a street number and route (the reverse-geocode path), they are split from the first address
     * line when it starts with a number.
     */
    public SmpLocation(Address address) {
        if (address == null) {
            return;
        }
        String addressLine = Utils.checkEmpty(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
        int comma = addressLine.indexOf(",");
        if (comma > -1) {
            addressLine = addressLine.substring(0, comma).trim();
        }

        this.street_no = Utils.checkEmpty(address.getSubThoroughfare());
        this.street_name = Utils.checkEmpty(address.getThoroughfare());
        if (street_name.length() > 0) {
            this.line1 = (street_no + " " + street_name).trim();
        } else {
            this.line1 = addressLine;
            int sp = addressLine.indexOf(" ");
            if (street_no.length() == 0 && sp > 0 && Character.isDigit(addressLine.charAt(0))) {
                this.street_no = addressLine.substring(0, sp);
                this.street_name = addressLine.substring(sp + 1).trim();
            }
        }

        String feature = Utils.checkEmpty(address.getFeatureName());
        if (feature.length() > 0 && !feature.equals(street_no) && !feature.equals((street_no + " " + street_name).trim())) {
            this.name = feature;
        }

        this.city = Utils.checkEmpty(address.getLocality());
        this.state = Utils.checkEmpty(address.getAdminArea());
        this.zip_code = Utils.checkEmpty(address.getPostalCode());
        this.country = Utils.checkEmpty(address.getCountryName());
        if (country.length() == 0) {
            this.country = Utils.checkEmpty(address.getCountryCode());
        }
        this.county = Utils.checkEmpty(address.getSubAdminArea());
        this.address_type = isAddressTypeAirport() ? ADDRESS_TYPE_AIRPORT : ADDRESS_TYPE_ADDRESS;

        if (address.hasLatitude() && address.hasLongitude()) {
            this.latitude = address.getLatitude();
            this.longitude = address.getLongitude();
        }
    }

    /**
     * Text for buttons and rows: the place name (or the first address line), then city and state.
     */
    public String displayString() {
        StringBuilder sb = new StringBuilder();
        append(sb, Utils.isEmpty(name) ? getLine1() : name, ", ");
        append(sb, city, ", ");
        append(sb, state, ", ");
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part, String separator) {
        if (!Utils.isEmpty(part)) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part.trim());
        }
    }

    /**
     * The full address followed by the coordinates, e.g. "1 World Way, Los Angeles, CA 90045, USA
     * (33.9446, -118.408)".
     */
    public String getFormattedGeocode() {
        return String.format(Locale.US, "%s (%s, %s)", toString(), latitude, longitude);
    }

    /**
     * Valid when it has coordinates away from 0,0 and something to show: a name or an address line.
     */
    public boolean isValid() {
        return Utils.isValidLocation(latitude, longitude) && (!Utils.isEmpty(name) || !Utils.isEmpty(getLine1()));
    }

    /**
     * True when the street number of line1 is a range the user must narrow down: "100-120 Main St",
     * or in Queens, where a single number already holds a dash, "12-10-12-20 Main St".
     */
    public boolean shouldShowRangePrompt() {
        String line = getLine1();
        int sp = line.indexOf(" ");
        if (sp <= 0) {
            return false;
        }
        String streetNumber = line.substring(0, sp);
        return isInQueens() ? streetNumber.matches("^[0-9]+-[0-9]+-[0-9]+-[0-9]+$")
                : streetNumber.matches("^[0-9]+-[0-9]+$");
    }

    /**
     * Queens uses hyphenated house numbers. Known from the county of a geocoded address or from the
     * city.
     */
    public boolean isInQueens() {
        return Utils.checkEmpty(county).toLowerCase(Locale.US).contains("queens")
                || Utils.checkEmpty(city).equalsIgnoreCase("queens");
    }

    /**
     * True for locations typed "Airport", and for geocoded places whose name says airport (before
     * their address type is set).
     */
    public boolean isAddressTypeAirport() {
        return ADDRESS_TYPE_AIRPORT.equalsIgnoreCase(Utils.checkEmpty(address_type))
                || Utils.checkEmpty(name).toLowerCase(Locale.US).contains("airport");
    }

    /**
     * Distance in miles, rounded to one decimal, from the given point to this location. Null when
     * either side has no coordinates.
     */
    public Double getDistanceFromPointInMiles(Double lat, Double lon) {
        if (lat == null || lon == null || !Utils.isValidLocation(latitude, longitude)) {
            return null;
        }
        float[] results = new float[1];
        Location.distanceBetween(lat, lon, latitude, longitude, results);
        return Math.round(results[0] / METERS_PER_MILE * 10) / 10.0;
    }

    /**
     * Copies the pickup meta data fields from the passed location into this one.
     */
    public void copyMetaData(SmpLocation from) {
        this.pickup_point = from.pickup_point;
        this.airline = from.airline;
        this.flight_number = from.flight_number;
        this.airport_pickup_point = from.airport_pickup_point;
    }

    /**
     * Returns a compact JSON representation of the location. Null fields are omitted.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("street_no", street_no);
            json.put("street_name", street_name);
            json.put("city", city);
            json.put("state", state);
            json.put("zip_code", zip_code);
            json.put("country", country);
            json.put("auto_complete", auto_complete);
            json.put("address_type", address_type);
            json.put("airport_code", airport_code);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("pickup_point", pickup_point);
            json.put("airline", airline);
            json.put("flight_number", flight_number);
            json.put("airport_pickup_point", airport_pickup_point);
        } catch (JSONException e) {
            SmpLogger.e(TAG, e);
        }
        return json;
    }

    /**
     * The full address, e.g. "Los Angeles International Airport, 1 World Way, Los Angeles, CA
     * 90045, USA".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        append(sb, name, ", ");
        append(sb, getLine1(), ", ");
        append(sb, city, ", ");
        append(sb, state, ", ");
        append(sb, zip_code, " ");
        append(sb, country, ", ");
        return sb.toString();
    }

    /**
     * Compares the stored columns except the key and auto_complete. Null and empty text are the
     * same; coordinates compare within Utils' tolerance, since SQLite may round them.
     */
    @Override
    public boolean equals(Object compare) {
        if (compare == this) {
            return true;
        }
        if (compare == null || compare.getClass() != getClass()) {
            return false;
        }
        SmpLocation loc = (SmpLocation) compare;
        return same(name, loc.name) && same(street_no, loc.street_no) && same(street_name, loc.street_name)
                && same(city, loc.city) && same(state, loc.state) && same(zip_code, loc.zip_code)
                && same(country, loc.country) && same(address_type, loc.address_type)
                && same(airport_code, loc.airport_code)
                && Utils.doubleEqual(latitude, loc.latitude) && Utils.doubleEqual(longitude, loc.longitude);
    }

    private static boolean same(String one, String two) {
        return Utils.checkEmpty(one).equals(Utils.checkEmpty(two));
    }

    @Override
    public int hashCode() {
        // Coordinates are left out because equals compares them with a tolerance.
        String key = Utils.checkEmpty(name) + "|" + Utils.checkEmpty(street_no) + "|" + Utils.checkEmpty(street_name)
                + "|" + Utils.checkEmpty(city) + "|" + Utils.checkEmpty(state) + "|" + Utils.checkEmpty(zip_code)
                + "|" + Utils.checkEmpty(country) + "|" + Utils.checkEmpty(address_type) + "|"
                + Utils.checkEmpty(airport_code);
        return key.hashCode();
    }

    public long getSqlitePrimaryKey() {
        return sqlitePrimaryKey;
    }

    public void setSqlitePrimaryKey(long sqlitePrimaryKey) {
        this.sqlitePrimaryKey = sqlitePrimaryKey;
    }

    /**
     * "<number> <street>". Built from street number and name when no line was set (e.g. rows read
     * from SQLite). Never null.
     */
    public String getLine1() {
        if (!Utils.isEmpty(line1)) {
            return line1;
        }
        return (Utils.checkEmpty(street_no) + " " + Utils.checkEmpty(street_name)).trim();
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    /**
     * Sets the street number the user picked from a range.
     */
    public void setInternationalStreetNumber(String streetNumber) {
        this.street_no = streetNumber;
    }

    public boolean isFromGps() {
        return fromGps;
    }

    public void setFromGps(boolean fromGps) {
        this.fromGps = fromGps;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet_no() {
        return street_no;
    }

    public void setStreet_no(String street_no) {
        this.street_no = street_no;
    }

    public String getStreet_name() {
        return street_name;
    }

    public void setStreet_name(String street_name) {
        this.street_name = street_name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip_code() {
        return zip_code;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAuto_complete() {
        return auto_complete;
    }

    public void setAuto_complete(String auto_complete) {
        this.auto_complete = auto_complete;
    }

    public String getAddress_type() {
        return address_type;
    }

    public void setAddress_type(String address_type) {
        this.address_type = address_type;
    }

    public String getAirport_code() {
        return airport_code;
    }

    public void setAirport_code(String airport_code) {
        this.airport_code = airport_code;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPickup_point() {
        return pickup_point;
    }

    public void setPickup_point(String pickup_point) {
        this.pickup_point = pickup_point;
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public String getFlight_number() {
        return flight_number;
    }

    public void setFlight_number(String flight_number) {
        this.flight_number = flight_number;
    }

    public String getAirport_pickup_point() {
        return airport_pickup_point;
    }

    public void setAirport_pickup_point(String airport_pickup_point) {
        this.airport_pickup_point = airport_pickup_point;
    }
}
