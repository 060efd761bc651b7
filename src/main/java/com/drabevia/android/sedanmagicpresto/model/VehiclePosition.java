/*
 * Carries one reported vehicle location: provider, vehicle and driver identifiers, the driver's
 * name, a timestamp kept as a string, and latitude and longitude as doubles. toJson copies every
 * field into a fresh JSONObject keyed by the field names, and toString returns that JSON text, so
 * logging an instance prints its JSON form.
 */
package com.drabevia.android.sedanmagicpresto.model;

import com.drabevia.android.sedanmagicpresto.util.SmpLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class VehiclePosition {

    private static final String TAG = VehiclePosition.class.getCanonicalName();

    private int provider_id;
    private String provider_vehicle_id;
    private String provider_driver_id;
    private String driver_first_name;
    private String driver_last_name;
    /**
     * Kept as text exactly as it was set; nothing in this class parses it or checks its format.
     */
    private String local_ts;

    private double latitude;
    private double longitude;

    /**
     * Builds a new object on each call, so changes made to the returned JSON never reach this
     * instance. String fields that are null are left out, because org.json removes the key when
     * put is given a null value.
     */
    public JSONObject toJson() {
        JSONObject bodyJson = new JSONObject();

        try {

            bodyJson.put("provider_id", provider_id);
            bodyJson.put("provider_vehicle_id", provider_vehicle_id);
            bodyJson.put("provider_driver_id", provider_driver_id);
            bodyJson.put("driver_first_name", driver_first_name);
            bodyJson.put("driver_last_name", driver_last_name);
            bodyJson.put("local_ts", local_ts);
            // put throws JSONException for NaN or infinite doubles. In that case longitude is
            // skipped, the error is only logged, and the caller gets the keys written so far.
            bodyJson.put("latitude", latitude);
            bodyJson.put("longitude", longitude);

        } catch (JSONException e) {
            SmpLogger.e(TAG, e);
        }

        return bodyJson;
    }

    @Override
    public String toString() {
        // Rebuilds the JSON through toJson on every call, so the text always shows the current
        // field values.
        return toJson().toString();
    }

    public int getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(int provider_id) {
        this.provider_id = provider_id;
    }

    public String getProvider_vehicle_id() {
        return provider_vehicle_id;
    }

    public void setProvider_vehicle_id(String provider_vehicle_id) {
        this.provider_vehicle_id = provider_vehicle_id;
    }

    public String getProvider_driver_id() {
        return provider_driver_id;
    }

    public void setProvider_driver_id(String provider_driver_id) {
        this.provider_driver_id = provider_driver_id;
    }

    public String getDriver_first_name() {
        return driver_first_name;
    }

    public void setDriver_first_name(String driver_first_name) {
        this.driver_first_name = driver_first_name;
    }

    public String getDriver_last_name() {
        return driver_last_name;
    }

    public void setDriver_last_name(String driver_last_name) {
        this.driver_last_name = driver_last_name;
    }

    public String getLocal_ts() {
        return local_ts;
    }

    public void setLocal_ts(String local_ts) {
        this.local_ts = local_ts;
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
}
