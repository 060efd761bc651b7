/*
 * Models one ride booking: provider and profile ids, the confirmation number, the requested pickup
 * time, pickup and dropoff locations, booking criteria and the server's status messages. The
 * ride's state (cancelled, active, completed, cancelable) is worked out from which status message
 * types are present and whether a cancel timestamp is set, and getCurrentStatusDisplayString turns
 * that state into a localized label. The pickup time is kept both as a server-format string and as
 * a Calendar, and the getters fill in one from the other when it is missing. toJson builds the
 * request body, and equals and hashCode let reservations sit in hash-based sets.
 */
package com.drabevia.android.sedanmagicpresto.model;

import android.content.Context;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMP Reservation Java Bean
 * 
 */
public class Reservation {
	/**
	 * Logging tag passed to SmpLogger.e when JSON building or date parsing fails.
	 */
	private static final String TAG = Reservation.class.getCanonicalName();

	// Valid ride statuses from the server
	private static final String RIDE_STATUS_UNASSIGNED = "Unassigned";
	/**
	 * These strings are matched case-sensitively against each StatusMessage's type. Unassigned and
	 * UserCancel are never looked for in the message list. getCurrentRideStatus returns Unassigned
	 * when the list is empty and UserCancel when cancelled_timestamp is set.
	 */
	private static final String RIDE_STATUS_ON_SCENE = "On-Scene";
	private static final String RIDE_STATUS_EN_ROUTE = "Enroute";
	private static final String RIDE_STATUS_UNLOAD = "Unload";
	private static final String RIDE_STATUS_VENDOR_CANCEL = "VendorCancel";
	private static final String RIDE_STATUS_USER_CANCEL = "UserCancel";

	/**
	 * init and setupForReuse set this to -1. toJson and equals ignore it.
	 */
	private long sqlitePrimaryKey;
	private Integer provider_id;
	private String provider_account_id;
	private String provider_subaccount_id;
	private String profile_id;
	private String vendor_confirmation_no;
	/**
	 * The pickup time is held twice, here and in requested_datetime_cal. setRequested_datetime and
	 * setPickupTime(Calendar) set both. getRequested_datetime formats the Calendar when this
	 * string is empty, and getPickupTime parses this string when the Calendar is null.
	 */
	private String requested_datetime;
	private Calendar requested_datetime_cal;
	/**
	 * When this is non-empty, the ride counts as cancelled by the user unless a VendorCancel
	 * message is also present.
	 */
	private String cancelled_timestamp;
	private Integer payment_method_id;
	private String special_instructions;
	private List<BookingCriterion> booking_criteria = new ArrayList<BookingCriterion>();
	private List<StatusMessage> status_messages = new ArrayList<StatusMessage>();
	/**
	 * Filled only through setAdditionalProperty and cleared by init and setupForReuse. Neither
	 * toJson nor equals reads it.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	private SmpLocation pickup;
	private SmpLocation dropoff;
	/**
	 * init and reset leave userId and environmentId unchanged.
	 */
	private long userId;
	private long environmentId;
	/**
	 * These four fields mirror the pickup location's fields and move to and from it only through
	 * populateMetaDataToPickup and populateMetaDataFromPickup. toJson does not write them.
	 */
	private String airline;
	private String flight_number;
	private String pickup_point;
	private String airport_pickup_point;
	private VehiclePosition lastVehiclePosition;
	
	/**
	 * Maps each status constant to its localized label. It is rebuilt in each constructor, and
	 * reset does not touch it.
	 */
	private Map<String, String> rideStatusMessageTypeToDisplayStringMap;

	/**
	 * Constructor.
	 */
	public Reservation() {
		setupRideStatusMessageMap();
		init();
	}
	
	/**
	 * Constructor.
	 */
	public Reservation(Reservation res) {
		// The list fields are copied into new ArrayLists, so adding or removing messages on the
		// copy leaves the source lists alone. The list elements, pickup and dropoff are shared
		// references, and the pickup Calendar is cloned. userId, environmentId, the flight
		// metadata fields, lastVehiclePosition and additionalProperties are not copied and keep
		// their defaults.
		setupRideStatusMessageMap();

		this.sqlitePrimaryKey = res.sqlitePrimaryKey;
		this.provider_id = res.provider_id;
		this.provider_account_id = res.provider_account_id;
		this.provider_subaccount_id = res.provider_subaccount_id;
		this.profile_id = res.profile_id;
		this.vendor_confirmation_no = res.vendor_confirmation_no;
		this.requested_datetime = res.requested_datetime;
		// A clone, so setPickupTime(long) on either object leaves the other's pickup time alone.
		this.requested_datetime_cal = res.requested_datetime_cal == null ? null : (Calendar) res.requested_datetime_cal.clone();
		this.cancelled_timestamp = res.cancelled_timestamp;
		this.payment_method_id = res.payment_method_id;
		this.special_instructions = res.special_instructions;
		this.booking_criteria = new ArrayList<BookingCriterion>(res.booking_criteria);
		this.status_messages = new ArrayList<StatusMessage>(res.status_messages);
		this.pickup = res.pickup;
		this.dropoff = res.dropoff;
	}

	/**
	 * Reads six string resources through the application context. The keys are exactly the six
	 * status constants, so any value getCurrentRideStatus returns has an entry.
	 */
	private void setupRideStatusMessageMap() {
		Context context = SedanMagicPrestoApplication.getInstance().getApplicationContext();
		rideStatusMessageTypeToDisplayStringMap = new HashMap<String, String>();
		rideStatusMessageTypeToDisplayStringMap.put(RIDE_STATUS_UNASSIGNED,
				context.getString(R.string.ride_unassigned));
		rideStatusMessageTypeToDisplayStringMap.put(RIDE_STATUS_ON_SCENE,
				context.getString(R.string.ride_onscene));
		rideStatusMessageTypeToDisplayStringMap.put(RIDE_STATUS_EN_ROUTE,
				context.getString(R.string.ride_enroute));
		rideStatusMessageTypeToDisplayStringMap.put(RIDE_STATUS_UNLOAD, context.getString(R.string.ride_unload));
		rideStatusMessageTypeToDisplayStringMap.put(RIDE_STATUS_VENDOR_CANCEL,
				context.getString(R.string.ride_vendor_cancelled));
		rideStatusMessageTypeToDisplayStringMap.put(RIDE_STATUS_USER_CANCEL,
				context.getString(R.string.ride_user_cancelled));
	}

	/**
	 * Returns true if the ride has been cancelled, false otherwise.
	 */
	public boolean isCancelled() {
		// getCancelled_timestamp() reports an empty string as null, so an empty
		// cancelled_timestamp does not count as cancelled.
		return (containsStatusMessage(RIDE_STATUS_VENDOR_CANCEL) || getCancelled_timestamp() != null);
	}

	/**
	 * Returns true if the ride is active, false otherwise.
	 */
	public boolean isActive() {
		// A ride with no status messages and no cancel timestamp is active. It stops being active
		// once an Unload message arrives or it is cancelled.
		return (!isCancelled() && !containsStatusMessage(RIDE_STATUS_UNLOAD));
	}

	/**
	 * Returns true if the ride has been completed, false otherwise.
	 */
	public boolean isCompleted() {
		// Cancellation wins over Unload: a ride holding both an Unload and a VendorCancel message
		// reports false here.
		return (!isCancelled() && containsStatusMessage(RIDE_STATUS_UNLOAD));
	}

	/**
	 * Returns true if the ride can be cancelled by the user, false otherwise.
	 */
	public boolean isCancelable() {
		// Example: a ride with only an Enroute message is cancelable. Adding an On-Scene message
		// makes it not cancelable, and so does any cancellation or Unload, because those make
		// isActive false.
		return (isActive() && !containsStatusMessage(RIDE_STATUS_ON_SCENE));
	}

	/**
	 * Gets a nice display string of the ride's current status.
	 */
	public String getCurrentStatusDisplayString() {
		String displayStringUnformatted = getCurrentRideStatus();
		String displayStringFormatted = "";

		// An unassigned ride gets an empty label with no time.
		if (displayStringUnformatted.equals(RIDE_STATUS_UNASSIGNED)) {
			displayStringFormatted = "";
		} else {
			// The status comes from getCurrentRideStatus, so this lookup always finds a label.
			displayStringFormatted = rideStatusMessageTypeToDisplayStringMap.get(displayStringUnformatted);

			// The time is taken in order of preference from three places: a message of that exact
			// type, the cancel timestamp, or the newest message time. Example: the status is
			// Enroute, but the messages are all of types other than the six constants. In that
			// case no message matches, so the newest parseable message_datetime is used.
			StatusMessage sm = findStatusMessage(displayStringUnformatted);
			if (sm != null) {
				displayStringFormatted += " @ " + Utils.formatTimeToDisplayString(sm.getMessage_datetime());
			} else if (getCancelled_timestamp() != null) {
				displayStringFormatted += " @ " + Utils.formatTimeToDisplayString(this.cancelled_timestamp);
			} else {
				Date newestTimeStamp = null;
				for (StatusMessage statusMessage : status_messages) {
					Date currentDateTime;
					try {
						currentDateTime = Utils.parseServerDateTime(statusMessage.getMessage_datetime());
						if ((newestTimeStamp == null) || (currentDateTime.after(newestTimeStamp))) {
							newestTimeStamp = currentDateTime;
						}
					} catch (ParseException e) {
						// A message whose datetime fails to parse is skipped, and the scan goes on
						// with the rest.
						e.printStackTrace();
					}
				}

				// If no message time parsed, the label is returned without a time suffix.
				if (newestTimeStamp != null) {
					displayStringFormatted += " @ " + Utils.formatTimeToDisplayString(newestTimeStamp.getTime());
				}
			}
		}
		return displayStringFormatted;
	}

	/**
	 * Get the current ride status (pulls this info from the ride's
	 * {@code StatusMessage} array)
	 */
	public String getCurrentRideStatus() {
		// The checks run in priority order: VendorCancel, then the user cancel timestamp, then an
		// empty list, then Unload, then On-Scene. Example: messages of types Enroute, On-Scene and
		// Unload give Unload. Any non-empty list without Unload or On-Scene gives Enroute,
		// whatever the messages' types are.
		if (containsStatusMessage(RIDE_STATUS_VENDOR_CANCEL)) {
			return RIDE_STATUS_VENDOR_CANCEL;
		} else if (getCancelled_timestamp() != null) {
			return RIDE_STATUS_USER_CANCEL;
		} else if (status_messages.size() == 0) {
			return RIDE_STATUS_UNASSIGNED;
		} else {
			if (containsStatusMessage(RIDE_STATUS_UNLOAD)) {
				return RIDE_STATUS_UNLOAD;
			} else if (containsStatusMessage(RIDE_STATUS_ON_SCENE)) {
				return RIDE_STATUS_ON_SCENE;
			} else {
				return RIDE_STATUS_EN_ROUTE;
			}
		}
	}

	/**
	 * Returns the {@code StatusMessage} with the specified status type code, if
	 * it exists, null otherwise.
	 */
	public StatusMessage findStatusMessage(String statusMessageType) {
		// Returns the first match in list order. equals is called on each message's type, so a
		// message with a null type throws NullPointerException here.
		for (StatusMessage statusMessage : status_messages) {
			if (statusMessage.getStatus_message_type().equals(statusMessageType)) {
				return statusMessage;
			}
		}
		return null;
	}
	
	/**
	 * Returns true if {@code status_messages} contains a message with the specified <i>status_message_type</i>,
	 * false otherwise.
	 */
	public boolean containsStatusMessage(String status){
		// Same case-sensitive type match as findStatusMessage, with the same need for non-null
		// message types.
		for (StatusMessage message : status_messages) {
			if(message.getStatus_message_type().equals(status))
				return true;
		}
		return false;
	}

	/**
	 * Reset the model bean.
	 */
	public void reset() {
		// Only the fields listed in init are reset. userId, environmentId, the flight metadata
		// fields, lastVehiclePosition and the status label map stay as they were.
		init();
	}

	/**
	 * The lists are cleared in place, not replaced. A list passed in through setBooking_criteria
	 * or setStatus_messages is therefore emptied for the caller too. payment_method_id starts at 1
	 * and special_instructions at an empty string rather than null.
	 */
	private void init() {
		this.sqlitePrimaryKey = -1L;
		this.provider_id = null;
		this.provider_account_id = null;
		this.provider_subaccount_id = null;
		this.profile_id = null;
		this.vendor_confirmation_no = null;
		this.requested_datetime = null;
		this.requested_datetime_cal = null;
		this.cancelled_timestamp = null;
		this.payment_method_id = 1;
		this.special_instructions = "";
		this.booking_criteria.clear();
		this.status_messages.clear();
		this.pickup = null;
		this.dropoff = null;
		this.additionalProperties.clear();
	}

	/**
	 * Returns a compact JSON representation of the Reservation.
	 */
	public JSONObject toJson() {
		// pickup and dropoff are dereferenced, so both must be set before calling. JSONObject.put
		// with a null value removes the key, so any null id or datetime is left out of the body.
		// On a JSONException the error is logged and the object built so far is returned.
		JSONObject bodyJson = new JSONObject();
		try {
			bodyJson.put("provider_id", this.provider_id);
			bodyJson.put("provider_account_id", this.provider_account_id);
			bodyJson.put("provider_subaccount_id", this.provider_subaccount_id);
			bodyJson.put("profile_id", this.profile_id);
			bodyJson.put("vendor_confirmation_no", this.vendor_confirmation_no);
			bodyJson.put("requested_datetime", this.requested_datetime);
			bodyJson.put("pickup", this.pickup.toJson());
			bodyJson.put("dropoff", this.dropoff.toJson());
			bodyJson.put("payment_method_id", 1);
			bodyJson.put("special_instructions", this.special_instructions);
			bodyJson.put("booking_criteria", getBookingCriteriaJsonArray());
			bodyJson.put("status_messages", getStatusMessagesJsonArray());
		} catch (JSONException e) {
			SmpLogger.e(TAG, e);
		}
		return bodyJson;
	}

	/**
	 * Each criterion's JSON is appended in list order.
	 */
	public JSONArray getBookingCriteriaJsonArray() {
		JSONArray bookingCriteria = new JSONArray();
		for (BookingCriterion criteria : booking_criteria) {
			bookingCriteria.put(criteria.toJson());
		}
		return bookingCriteria;
	}

	/**
	 * Each message's JSON is appended in list order.
	 */
	public JSONArray getStatusMessagesJsonArray() {
		JSONArray statusMessages = new JSONArray();
		for (StatusMessage statusMessage : status_messages) {
			statusMessages.put(statusMessage.toJson());
		}
		return statusMessages;
	}

	@Override
	public String toString() {
		// getPickupTime may create the pickup Calendar as a side effect. If neither pickup-time
		// form was set, that Calendar holds the current time, and from then on
		// getRequested_datetime returns that time formatted instead of null.
		return String.format("Conf #[%s] Status [%s] Pickup Time [%s]", this.vendor_confirmation_no,
				getCurrentStatusDisplayString(),
				Utils.formatTimeToDisplayString(this.getPickupTime().getTimeInMillis()));
	}

	public long getSqlitePrimaryKey() {
		return sqlitePrimaryKey;
	}

	public void setSqlitePrimaryKey(long sqlitePrimaryKey) {
		this.sqlitePrimaryKey = sqlitePrimaryKey;
	}

	/**
	 * Compares two Reservations field by field.
	 */
	@Override
	public boolean equals(Object compare) {
		// Accepts only another Reservation. The remaining comparison dereferences provider_id, the
		// provider and profile ids, the confirmation number, payment_method_id,
		// special_instructions, requested_datetime, pickup and dropoff on this object, so none of
		// them may be null. All string ids and instructions compare case-insensitively; the two
		// timestamps compare exactly.
		if (!(compare instanceof Reservation))
			return false;

		Reservation compareRes = (Reservation) compare;

		// Check "status_message" array for differences first (arrays need to be
		// compared in an alternate way)
		for (StatusMessage statusMessage : status_messages) {
			// Order is ignored: messages A and B in either order compare equal, because each
			// element only has to appear in the other list and the sizes have to match. Membership
			// uses StatusMessage.equals.
			if (!compareRes.status_messages.contains(statusMessage))
				return false;
		}
		if (this.status_messages.size() != compareRes.status_messages.size())
			return false;

		// Check "booking_criteria" array for differences next
		for (BookingCriterion bookingCriterion : booking_criteria) {
			if (!compareRes.booking_criteria.contains(bookingCriterion))
				return false;
		}
		if (this.booking_criteria.size() != compareRes.booking_criteria.size())
			return false;

		// If either pickup is null, this stays false and equals returns false.
		boolean locationsEqual = false;
		
		if(this.pickup != null && compareRes.getPickup() != null) {
			// Only the first field set on this pickup is compared, ignoring case, in this order:
			// pickup_point, airline, flight_number, airport_pickup_point. Example: this has
			// pickup_point "Door 3" and the other has "door 3" with a different airline, so this
			// check passes on pickup_point alone. Each later field is compared only when the other
			// pickup's field one step earlier is null.
			if (this.pickup.getPickup_point() != null)
				locationsEqual = this.pickup.getPickup_point().equalsIgnoreCase(compareRes.getPickup().getPickup_point());
			else if (compareRes.getPickup().getPickup_point() == null && this.pickup.getAirline() != null)
				locationsEqual = this.pickup.getAirline().equalsIgnoreCase(compareRes.getPickup().getAirline());
			else if (compareRes.getPickup().getAirline() == null && this.pickup.getFlight_number() != null)
				locationsEqual = this.pickup.getFlight_number().equalsIgnoreCase(compareRes.getPickup().getFlight_number());
			else if (compareRes.getPickup().getFlight_number() == null && this.pickup.getAirport_pickup_point() != null)
				locationsEqual = this.pickup.getAirport_pickup_point().equalsIgnoreCase(compareRes.getPickup().getAirport_pickup_point());
			else if (compareRes.getPickup().getAirport_pickup_point() == null)
				locationsEqual = true;
			else
				locationsEqual = false;
		}
		
		
		// Check all other fields for differences now
		return (locationsEqual &&
				this.provider_id.equals(compareRes.provider_id)
				&& this.provider_account_id.equalsIgnoreCase(compareRes.provider_account_id)
				&& this.provider_subaccount_id.equalsIgnoreCase(compareRes.provider_subaccount_id)
				&& this.profile_id.equalsIgnoreCase(compareRes.profile_id)
				&& this.vendor_confirmation_no.equalsIgnoreCase(compareRes.vendor_confirmation_no)
				&& this.payment_method_id.equals(compareRes.payment_method_id)
				&& this.special_instructions.equalsIgnoreCase(compareRes.special_instructions)
				&& this.requested_datetime.equals(compareRes.requested_datetime)
				&& ((this.cancelled_timestamp != null ? this.cancelled_timestamp.equals(compareRes.cancelled_timestamp)
						: compareRes.cancelled_timestamp == null))
				&& this.pickup.equals(compareRes.pickup)
				&& this.dropoff.equals(compareRes.dropoff));
	}

	@Override
	public int hashCode() {
		// The hash derives from the confirmation number in lower case, which equals compares
		// ignoring case, so reservations equal in any case or list order hash alike.
		return String.valueOf(vendor_confirmation_no).toLowerCase(Locale.US).hashCode();
	}

	/**
	 * Initializes the transient fields of the model for reuse. Use this method
	 * before using an existing {@code Reservation} object for a new
	 * reservation.
	 */
	public void setupForReuse() {
		// Keeps the provider and profile ids, the confirmation number, the locations, the pickup's
		// pickup_point and special_instructions. The pickup's flight fields, both forms of the
		// pickup time, the cancel timestamp and all lists are cleared.
		this.sqlitePrimaryKey = -1;
		if(this.pickup != null){
			this.pickup.setAirline(null);
			this.pickup.setFlight_number(null);
			this.pickup.setAirport_pickup_point(null);
		}
		this.setPickupTime(null);
		this.cancelled_timestamp = null;
		this.status_messages.clear();
		this.booking_criteria.clear();
		this.additionalProperties.clear();
	}

	public Integer getProvider_id() {
		return provider_id;
	}

	public void setProvider_id(Integer provider_id) {
		this.provider_id = provider_id;
	}

	public String getProvider_account_id() {
		return provider_account_id;
	}

	public void setProvider_account_id(String provider_account_id) {
		this.provider_account_id = provider_account_id;
	}

	public String getProvider_subaccount_id() {
		return provider_subaccount_id;
	}

	public void setProvider_subaccount_id(String provider_subaccount_id) {
		this.provider_subaccount_id = provider_subaccount_id;
	}

	public String getProfile_id() {
		return profile_id;
	}

	public void setProfile_id(String profile_id) {
		this.profile_id = profile_id;
	}

	public String getVendor_confirmation_no() {
		return vendor_confirmation_no;
	}

	public void setVendor_confirmation_no(String vendor_confirmation_no) {
		this.vendor_confirmation_no = vendor_confirmation_no;
	}

	public String getRequested_datetime() {
		// Returns the stored string if it is non-empty. Otherwise it formats the Calendar with the
		// server date format, or returns null when neither form is set.
		if (Utils.isEmpty(requested_datetime) && requested_datetime_cal == null){
			return null;
		} else if (Utils.isEmpty(requested_datetime)){
			DateFormat format = SedanMagicPrestoApplication.getInstance().getServerDateFormat();
			return format.format(requested_datetime_cal.getTime());
		} else {
			return requested_datetime;
		}
	}

	public void setRequested_datetime(String requested_datetime) {
		// The string is stored even when parsing fails. In that case the error is logged and
		// requested_datetime_cal keeps its earlier value, so the two forms can disagree.
		this.requested_datetime = requested_datetime;
		try {
			Date requestedDate = Utils.parseServerDateTime(requested_datetime);
			this.requested_datetime_cal = Calendar.getInstance();
			this.requested_datetime_cal.setTime(requestedDate);
		} catch (ParseException e) {
			SmpLogger.e(TAG, e);
		}
	}

	public String getCancelled_timestamp() {
		return (Utils.isEmpty(cancelled_timestamp) ? null : cancelled_timestamp);
	}

	public void setCancelled_timestamp(String cancelled_timestamp) {
		this.cancelled_timestamp = cancelled_timestamp;
	}

	public Integer getPayment_method_id() {
		return payment_method_id;
	}

	public void setPayment_method_id(Integer payment_method_id) {
		this.payment_method_id = payment_method_id;
	}

	public String getSpecial_instructions() {
		return special_instructions;
	}

	public void setSpecial_instructions(String special_instructions) {
		this.special_instructions = special_instructions;
	}

	public List<BookingCriterion> getBooking_criteria() {
		return booking_criteria;
	}

	public void setBooking_criteria(List<BookingCriterion> booking_criteria) {
		// Stores the caller's list itself, so later changes made through this object or by the
		// caller are seen by both.
		this.booking_criteria = booking_criteria;
	}

	public List<StatusMessage> getStatus_messages() {
		return status_messages;
	}

	public void setStatus_messages(List<StatusMessage> status_messages) {
		// Stores the caller's list itself. The status checks iterate it directly, so a null list
		// makes them throw.
		this.status_messages = status_messages;
	}

	public Map<String, Object> getAdditionalProperties() {
		return additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public Calendar getPickupTime() {
		// Creates the Calendar on first use. If requested_datetime parses, the Calendar takes that
		// time. If it is empty or fails to parse, the Calendar keeps the current time. The live
		// Calendar is returned, so changing it changes this reservation's pickup time.
		if (requested_datetime_cal == null) {
			requested_datetime_cal = Calendar.getInstance();

			if (!Utils.isEmpty(requested_datetime)) {
				try {
					Date requestedDate = Utils.parseServerDateTime(requested_datetime);
					requested_datetime_cal.setTime(requestedDate);
				} catch (ParseException e) {
					SmpLogger.e(TAG, e);
				}
			}
		}
		return requested_datetime_cal;
	}

	public void setPickupTime(Calendar time) {
		// Keeps the caller's Calendar by reference and formats it into the server string without
		// milliseconds. Passing null clears both forms.
		this.requested_datetime_cal = time;
		if (time != null) {
			DateFormat format = SedanMagicPrestoApplication.getInstance().getServerDateFormatNoMillis();
			this.requested_datetime = format.format(requested_datetime_cal.getTime());
		} else {
			this.requested_datetime = null;
		}
	}

	public void setPickupTime(long timeInMillis) {
		// Goes through getPickupTime so that a missing Calendar is created first, then sets its
		// time.
		getPickupTime().setTimeInMillis(timeInMillis);
	}

	public SmpLocation getPickup() {
		return pickup;
	}

	public void setPickup(SmpLocation pickup) {
		this.pickup = pickup;
	}

	public SmpLocation getDropoff() {
		return dropoff;
	}

	public void setDropoff(SmpLocation dropoff) {
		this.dropoff = dropoff;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getEnvironmentId() {
		return environmentId;
	}

	public void setEnvironmentId(long environmentId) {
		this.environmentId = environmentId;
	}
	
	public boolean containsBookingCriterionKey(String key) {
		// Exact, case-sensitive match on the criterion name. A criterion with a null name throws
		// NullPointerException.
		for (BookingCriterion bc : booking_criteria) {
			if( bc.getBooking_criterion_name().equals(key)){
				return true;
			}
		}
		return false;
	}
	
	public BookingCriterion getBookingCriterionByKey(String key) {
		// Returns the first criterion whose name matches, or null.
		for (BookingCriterion bc : booking_criteria) {
			if( bc.getBooking_criterion_name().equals(key)){
				return bc;
			}
		}
		return null;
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

	public String getPickup_point() {
		return pickup_point;
	}

	public void setPickup_point(String pickup_point) {
		this.pickup_point = pickup_point;
	}

	public String getAirport_pickup_point() {
		return airport_pickup_point;
	}

	public void setAirport_pickup_point(String airportPickupPoint) {
		this.airport_pickup_point = airportPickupPoint;
	}
	
	/**
	 * Copies the meta data fields from this Reservation into the currently set
	 * pickup data field.
	 */
	public void populateMetaDataToPickup() {
		// All four fields are copied, nulls included, so they overwrite whatever the pickup held.
		// Nothing happens when pickup is null.
		if (this.pickup != null) {
			this.pickup.setPickup_point(pickup_point);
			this.pickup.setAirline(airline);
			this.pickup.setFlight_number(flight_number);
			this.pickup.setAirport_pickup_point(airport_pickup_point);
		}
	}
	
	/**
	 * Copies the meta data fields from the pickup into the reservation meta
	 * data fields.
	 */
	public void populateMetaDataFromPickup() {
		// Nothing happens when pickup is null, so the old metadata stays.
		if (this.pickup != null) {
			this.pickup_point = pickup.getPickup_point();
			this.airline = pickup.getAirline();
			this.flight_number = pickup.getFlight_number();
			this.airport_pickup_point = pickup.getAirport_pickup_point();
		}
	}

	public VehiclePosition getLastVehiclePosition() {
		return lastVehiclePosition;
	}

	public void setLastVehiclePosition(VehiclePosition lastVehiclePosition) {
		this.lastVehiclePosition = lastVehiclePosition;
	}
}
