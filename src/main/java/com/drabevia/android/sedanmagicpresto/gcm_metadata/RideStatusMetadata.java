package com.drabevia.android.sedanmagicpresto.gcm_metadata;

/**
 * Lists the current keys expected in msg_type = "active_ride"
 * To update things simply change CURRENT_VERSION to 2 and add/remove keys below
 */
public class RideStatusMetadata {
    public static final String MESSAGE_TYPE_NAME = "active_ride";
    public static final int CURRENT_VERSION = 1;

    /**
     * Coordinates arrive as strings, such as "12.2345", and need parsing before they are used as
     * numbers.
     */
    public static final String PICKUP_LATITUDE = "p_lat";
    public static final String PICKUP_LONGITUDE = "p_long";
    public static final String VEHICLE_LATITUDE = "v_lat";
    public static final String VEHICLE_LONGITUDE = "v_long";
}
