/*
 * Models one status update the server sends for a ride: its type, the server datetime string with
 * a parsed Calendar, free text, the owning ride's id and a local database key. Reservation
 * compares these with equals when checking its status lists, and reads getStatus_message_type and
 * getMessage_datetime to work out ride state.
 */
package com.drabevia.android.sedanmagicpresto.model;

import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMP StatusMessage Java Bean
 * 
 */
public class StatusMessage {
	private static final String TAG = StatusMessage.class.getCanonicalName();
	
	private long sqlitePrimaryKey;
	private long rideId;
	private String status_message_type;
	private String message_datetime;
	/**
	 * Set only by setMessage_datetime. If parsing fails, it keeps its previous value, which may be
	 * null.
	 */
	private Calendar message_datetime_cal;
	private String message;

	/**
	 * Empty constructor.
	 */
	public StatusMessage() {
	}

	@Override
	public boolean equals(Object compare) {
		if (!(compare instanceof StatusMessage))
			return false;

		StatusMessage sm = (StatusMessage) compare;
		// Message text and sqlitePrimaryKey are ignored, so the same update stored under two keys
		// compares equal. The type and datetime on this object must be non-null.
		return (status_message_type.equals(sm.status_message_type) && message_datetime.equals(sm.message_datetime) && this.rideId == sm.rideId);
	}

	@Override
	public int hashCode() {
		// The hash covers the fields equals compares: type, datetime and rideId.
		return (status_message_type + "|" + message_datetime + "|" + rideId).hashCode();
	}

	/**
	 * rideId and sqlitePrimaryKey are not written. Null fields are left out, because
	 * JSONObject.put with a null value removes the key.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("status_message_type", status_message_type);
			json.put("message_datetime", message_datetime);
			json.put("message", message);
		} catch (JSONException e) {
			SmpLogger.e(TAG, e);
		}
		return json;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	public String getStatus_message_type() {
		return status_message_type;
	}

	public void setStatus_message_type(String status_message_type) {
		this.status_message_type = status_message_type;
	}

	public String getMessage_datetime() {
		return message_datetime;
	}

	public void setMessage_datetime(String message_datetime) {
		this.message_datetime = message_datetime;
		
		try {
			Date messageDate = Utils.parseServerDateTime(message_datetime);
			this.message_datetime_cal = Calendar.getInstance();
			this.message_datetime_cal.setTime(messageDate);
		} catch (ParseException e) {
			SmpLogger.e(TAG, e);
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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
