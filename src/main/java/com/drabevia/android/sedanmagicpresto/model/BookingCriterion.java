/*
 * Models one named booking criterion and its value, tied to a ride by rideId and to a SQLite row
 * by sqlitePrimaryKey. equals and hashCode compare name and value without regard to case and
 * ignore the primary key, so a criterion loaded from the database matches one built fresh with the
 * same data. toJson emits only name and value.
 */
package com.drabevia.android.sedanmagicpresto.model;

import com.drabevia.android.sedanmagicpresto.util.SmpLogger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingCriterion {
    private static String TAG = BookingCriterion.class.getCanonicalName();
    private String booking_criterion_name;
    private String booking_criterion_value;
    /**
     * Excluded from equals, hashCode, toString and toJson.
     */
    private long sqlitePrimaryKey;
    private long rideId;

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        // This matches only another BookingCriterion. Name and value compare ignoring case, and
        // sqlitePrimaryKey is ignored. A null name or value on this object throws
        // NullPointerException.
        if (o instanceof BookingCriterion) {
            BookingCriterion bc = (BookingCriterion) o;
            // Example: name PickUp with value Yes matches pickup with YES for the same rideId, but
            // not for a different rideId.
            ret = booking_criterion_name.equalsIgnoreCase(bc.booking_criterion_name) &&
                    booking_criterion_value.equalsIgnoreCase(bc.booking_criterion_value) &&
                    rideId == bc.rideId;
        }
        return ret;
    }

    /**
     * Locale.US keeps the lower-casing the same whatever the device locale, so equal criteria hash
     * alike on every device.
     */
    @Override
    public int hashCode() {
        // The hash is derived from toString in lower case, so it covers name, value and rideId,
        // ignoring case as equals does, but not sqlitePrimaryKey.
        return toString().toLowerCase(Locale.US).hashCode();
    }

    public JSONObject toJson() {
        JSONObject jsonBc = new JSONObject();
        try {
            jsonBc.put("booking_criterion_name", booking_criterion_name);
            jsonBc.put("booking_criterion_value", booking_criterion_value);
        } catch (JSONException ex) {
            // A JSONException is only logged, and the partly filled object is still returned.
            SmpLogger.e(TAG, ex);
        }
        return jsonBc;
    }

    @Override
    public String toString() {
        // hashCode hashes this string, so any change to this format also changes hash values.
        return String.format("name [%s] value [%s] ride ID [%s]",
                booking_criterion_name,
                booking_criterion_value,
                rideId
                );
    }

    public String getBooking_criterion_name() {
        return booking_criterion_name;
    }

    public void setBooking_criterion_name(String booking_criterion_name) {
        this.booking_criterion_name = booking_criterion_name;
    }

    public String getBooking_criterion_value() {
        return booking_criterion_value;
    }

    public void setBooking_criterion_value(String booking_criterion_value) {
        this.booking_criterion_value = booking_criterion_value;
    }

    public long getSqlitePrimaryKey() {
        return sqlitePrimaryKey;
    }

    public void setSqlitePrimaryKey(long sqlitePrimaryKey) {
        this.sqlitePrimaryKey = sqlitePrimaryKey;
    }

    public long getRideId() {
        return rideId;
    }

    public void setRideId(long rideId) {
        this.rideId = rideId;
    }
}
