/*
 * Maps a StatusMessage onto a status-message row: COLUMNS is the query projection, and
 * getContentValues copies the type, time, text and ride_id, leaving _id to the database. The
 * ride_id column lets all messages for one ride be read together.
 */
package com.drabevia.android.sedanmagicpresto.persistence;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.drabevia.android.sedanmagicpresto.model.StatusMessage;

public class StatusMessageTable implements BaseColumns {
    public static final String[] COLUMNS = {
            _ID,
            StatusMessageColumns.STATUS_MESSAGE_TYPE,
            StatusMessageColumns.MESSAGE_DATETIME,
            StatusMessageColumns.MESSAGE,
            StatusMessageColumns.RIDE_ID,
    };

    public interface StatusMessageColumns {
        String STATUS_MESSAGE_TYPE = "status_message_type";
        String MESSAGE_DATETIME = "message_datetime";
        String MESSAGE = "message";
        String RIDE_ID = "ride_id";
    }

    public static ContentValues getContentValues(StatusMessage statusMessage) {
        ContentValues map = new ContentValues();
        map.put(StatusMessageColumns.STATUS_MESSAGE_TYPE, statusMessage.getStatus_message_type());
        map.put(StatusMessageColumns.MESSAGE_DATETIME, statusMessage.getMessage_datetime());
        map.put(StatusMessageColumns.MESSAGE, statusMessage.getMessage());
        // BookingCriterionTable uses the same column name, so a join with that table must qualify
        // ride_id.
        map.put(StatusMessageColumns.RIDE_ID, statusMessage.getRideId());
        return map;
    }
}
