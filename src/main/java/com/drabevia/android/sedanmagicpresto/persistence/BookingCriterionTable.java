/*
 * Maps a BookingCriterion onto a database row: COLUMNS is the query projection,
 * BookingCriterionColumns names the columns, and getContentValues fills every column except _id,
 * which an insert leaves for the database to assign.
 */
package com.drabevia.android.sedanmagicpresto.persistence;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.drabevia.android.sedanmagicpresto.model.BookingCriterion;

public class BookingCriterionTable implements BaseColumns {
    public static final String[] COLUMNS = {
            _ID,
            BookingCriterionColumns.BOOKING_CRITERION_NAME,
            BookingCriterionColumns.BOOKING_CRITERION_VALUE,
            BookingCriterionColumns.RIDE_ID,
    };

    public interface BookingCriterionColumns {
        String BOOKING_CRITERION_NAME = "booking_criterion_name";
        String BOOKING_CRITERION_VALUE = "booking_criterion_value";
        String RIDE_ID = "ride_id";
    }

    public static ContentValues getContentValues(BookingCriterion bookingCriterion) {
        ContentValues map = new ContentValues();
        map.put(BookingCriterionColumns.BOOKING_CRITERION_NAME, bookingCriterion.getBooking_criterion_name());
        map.put(BookingCriterionColumns.BOOKING_CRITERION_VALUE, bookingCriterion.getBooking_criterion_value());
        // Stores the owning ride's id, so all criteria for one ride can be selected by ride_id.
        map.put(BookingCriterionColumns.RIDE_ID, bookingCriterion.getRideId());
        return map;
    }
}
