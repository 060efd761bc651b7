/*
 * Turns a Reservation and its two locations into a reservation row. Scalar fields are copied
 * straight across. The pickup and dropoff are stored as the SQLite primary keys read from their
 * location objects, so those keys must be set before this map is built. Airline, flight and
 * pickup-point details are held on the pickup location object but are written into reservation
 * columns.
 */
package com.drabevia.android.sedanmagicpresto.persistence;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;

public class ReservationTable implements BaseColumns {

    /**
     * PICKUP_ID and DROPOFF_ID come last and hold the keys of rows in the location table.
     */
    public static final String[] COLUMNS = {
            _ID,
            ReservationColumns.PROVIDER_ID,
            ReservationColumns.PROVIDER_ACCOUNT_ID,
            ReservationColumns.PROVIDER_SUBACCOUNT_ID,
            ReservationColumns.PROFILE_ID,
            ReservationColumns.VENDOR_CONFIRMATION_NO,
            ReservationColumns.REQUESTED_DATETIME,
            ReservationColumns.CANCELLED_TIMESTAMP,
            ReservationColumns.PAYMENT_METHOD_ID,
            ReservationColumns.SPECIAL_INSTRUCTIONS,
            ReservationColumns.USER_ID,
            ReservationColumns.ENVIRONMENT_ID,
            ReservationColumns.PICKUP_POINT,
            ReservationColumns.AIRLINE,
            ReservationColumns.FLIGHT_NUMBER,
            ReservationColumns.AIRPORT_PICKUP_POINT,
            ReservationColumns.PICKUP_ID,
            ReservationColumns.DROPOFF_ID,
    };

    public interface ReservationColumns {
        String PROVIDER_ID = "provider_id";
        String PROVIDER_ACCOUNT_ID = "provider_account_id";
        String PROVIDER_SUBACCOUNT_ID = "provider_subaccount_id";
        String PROFILE_ID = "profile_id";
        String VENDOR_CONFIRMATION_NO = "vendor_confirmation_no";
        String REQUESTED_DATETIME = "requested_datetime";
        String CANCELLED_TIMESTAMP = "cancelled_timestamp";
        String PAYMENT_METHOD_ID = "payment_method_id";
        String SPECIAL_INSTRUCTIONS = "special_instructions";
        String USER_ID = "user_id";
        String ENVIRONMENT_ID = "environment_id";
        String PICKUP_POINT = "pickup_point";
        String AIRLINE = "airline";
        String FLIGHT_NUMBER = "flight_number";
        String AIRPORT_PICKUP_POINT = "airport_pickup_point";
        String PICKUP_ID = "pickup_id";
        String DROPOFF_ID = "dropoff_id";
    }

    public static ContentValues getContentValues(Reservation reservation) {
        ContentValues map = new ContentValues();
        // _id is never put, so inserting this map creates a new row with a database-assigned key.
        map.put(ReservationColumns.PROVIDER_ID, reservation.getProvider_id());
        map.put(ReservationColumns.PROVIDER_ACCOUNT_ID, reservation.getProvider_account_id());
        map.put(ReservationColumns.PROVIDER_SUBACCOUNT_ID, reservation.getProvider_subaccount_id());
        map.put(ReservationColumns.PROFILE_ID, reservation.getProfile_id());
        map.put(ReservationColumns.VENDOR_CONFIRMATION_NO, reservation.getVendor_confirmation_no());
        map.put(ReservationColumns.REQUESTED_DATETIME, reservation.getRequested_datetime());
        map.put(ReservationColumns.CANCELLED_TIMESTAMP, reservation.getCancelled_timestamp());
        map.put(ReservationColumns.PAYMENT_METHOD_ID, reservation.getPayment_method_id());
        map.put(ReservationColumns.SPECIAL_INSTRUCTIONS, reservation.getSpecial_instructions());
        map.put(ReservationColumns.USER_ID, reservation.getUserId());
        map.put(ReservationColumns.ENVIRONMENT_ID, reservation.getEnvironmentId());
        // Airport pickup details are taken from the pickup location
        SmpLocation pickup = reservation.getPickup();
        // With no pickup the four airport columns and pickup_id are left out of the map. An
        // insert then gives them their column defaults (pickup_id has none, so it stores nothing),
        // and an update leaves them untouched.
        if(pickup != null) {
            map.put(ReservationColumns.PICKUP_POINT, pickup.getPickup_point());
            map.put(ReservationColumns.AIRLINE, pickup.getAirline());
            map.put(ReservationColumns.FLIGHT_NUMBER, pickup.getFlight_number());
            map.put(ReservationColumns.AIRPORT_PICKUP_POINT, pickup.getAirport_pickup_point());
        }
        if(pickup != null) {
            map.put(ReservationColumns.PICKUP_ID, pickup.getSqlitePrimaryKey());
        }
        // Unlike the pickup, the dropoff is required: a null dropoff throws NullPointerException
        // here.
        map.put(ReservationColumns.DROPOFF_ID, reservation.getDropoff().getSqlitePrimaryKey());
        return map;
    }
}
