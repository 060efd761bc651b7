/*
 * Lets the user set pickup and drop-off locations, pickup time and short pickup comments for the
 * active reservation, then validates the form and moves on to the airport or confirmation screen.
 * onClick handles every tap: it launches location pickers, opens airport dialogs, swaps the two
 * ends, or runs validation. Results come back through onActivityResult and onResume, which redraw
 * the buttons from the reservation held in AppState. The comments box and the pickup location's
 * pickup_point are kept in step: text is written into the location on pause, swap, GPS fill and
 * successful validation, and read back whenever the pickup is redrawn. When the pickup is unset or
 * came from GPS, the last known location is reverse-geocoded off the main thread to fill it.
 */
package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.google.gson.Gson;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.dialog.TimeSelectDialog;
import com.drabevia.android.sedanmagicpresto.event.ShowLoadingDialogEvent;
import com.drabevia.android.sedanmagicpresto.interfaces.GeocoderListener;
import com.drabevia.android.sedanmagicpresto.job.EditReservationJob;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.util.LocationHelper;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.activity.AirportActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.ConfirmReservationActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.SelectLocationActivity;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;
import com.drabevia.android.sedanmagicpresto.view.control.EditTextWithDeleteButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class EditReservationFragment extends EditableReservationFragment implements View.OnClickListener {
	private static final String TAG = EditReservationFragment.class.getCanonicalName();
	/**
	 * Key for the pickup comments text in both the saved-instance Bundle and SharedPreferences.
	 */
	private static final String PICKUP_POINT = "pickup_point";

	private ButtonPlus pickupTimeButton;
	private ButtonPlus pickupLocationButton;
	private ButtonPlus dropOffLocationButton;
	private ImageButton swapAddressButton;
	private ButtonPlus continueButton;
	private ImageButton pickupAirportButton;
	private ImageButton dropOffAirportButton;
	private EditTextWithDeleteButton pickupCommentsEditText;

	private TimeSelectDialog timeSelectDialog;

	private Validator validator;
	/**
	 * Enforced by the length filter on the comments field, so typed or pasted text is cut at 20
	 * characters.
	 */
	private static final int PICKUP_COMMENTS_MAX_LENGTH = 20;

	/**
	 * Supplies the Geocoder used for reverse geocoding; it is taken from the host activity in
	 * onAttach.
	 */
	private GeocoderListener geocoderListener;

	/**
	 * Removes airline, flight number and airport pickup point from the pickup, so a non-airport
	 * pickup carries no flight details forward; does nothing when there is no pickup.
	 */
	private void clearAirportFields() {
		SmpLocation pickup = getActiveReservation().getPickup();
		if (pickup != null) {
			pickup.setAirline(null);
			pickup.setFlight_number(null);
			pickup.setAirport_pickup_point(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View viewRoot = inflater.inflate(R.layout.fragment_edit_reservation, container, false);
		// Must run before any getActiveReservation call, so that the edited reservation is chosen
		// rather than the unbooked one.
		setEditFlag();

		pickupLocationButton = (ButtonPlus) viewRoot.findViewById(R.id.book_ride_pickup_address_button);
		pickupLocationButton.setOnClickListener(this);

		dropOffLocationButton = (ButtonPlus) viewRoot.findViewById(R.id.book_ride_dropoff_address_button);
		dropOffLocationButton.setOnClickListener(this);

		pickupTimeButton = (ButtonPlus) viewRoot.findViewById(R.id.book_ride_pickup_time);
		pickupTimeButton.setOnClickListener(this);

		swapAddressButton = (ImageButton) viewRoot.findViewById(R.id.book_ride_swap_pickup_dropoff);
		swapAddressButton.setOnClickListener(this);

		continueButton = (ButtonPlus) viewRoot.findViewById(R.id.book_ride_continue);
		continueButton.setOnClickListener(this);

		pickupAirportButton = (ImageButton) viewRoot.findViewById(R.id.book_ride_pickup_airport);
		pickupAirportButton.setOnClickListener(this);

		dropOffAirportButton = (ImageButton) viewRoot.findViewById(R.id.book_ride_dropoff_airport);
		dropOffAirportButton.setOnClickListener(this);

		pickupCommentsEditText = (EditTextWithDeleteButton) viewRoot.findViewById(R.id.book_ride_pickup_comments);
		pickupCommentsEditText.getEditText().setHint(getString(R.string.book_ride_pickup_comments_hint));
		pickupCommentsEditText.getEditText().setMaxLines(4);
		pickupCommentsEditText.getEditText().setGravity(Gravity.CENTER_VERTICAL);
		pickupCommentsEditText.getEditText().setFilters(
		    new InputFilter[] { new InputFilter.LengthFilter(PICKUP_COMMENTS_MAX_LENGTH) });
		pickupCommentsEditText.getEditText().setInputType(
		    InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		continueButton = (ButtonPlus) viewRoot.findViewById(R.id.book_ride_continue);
		continueButton.setOnClickListener(this);

		// Rules are registered with put; validate() reports the first failing rule, or success, to
		// validationListener.
		validator = new Validator(this);
		// A location button still showing its hint means no location was chosen, because
		// updatePickUpAddress shows the hint only when the reservation has no pickup.
		Rule<ButtonPlus> pickupRule = new Rule<ButtonPlus>(getResources().getString(
		    R.string.book_pickup_location_required)) {
			@Override
			public boolean isValid(ButtonPlus view) {

				if (pickupLocationButton.getText().toString()
				    .equals(getString(R.string.book_ride_pickup_location_hint))) {
					return false;
				}
				return true;
			}
		};

		Rule<ButtonPlus> dropOffRule = new Rule<ButtonPlus>(getResources().getString(
		    R.string.book_dropoff_location_required)) {
			@Override
			public boolean isValid(ButtonPlus view) {
				if (dropOffLocationButton.getText().toString()
				    .equals(getString(R.string.book_ride_dropoff_location_hint))) {
					return false;
				}
				return true;
			}
		};
		validator.put(pickupLocationButton, pickupRule);
		validator.put(dropOffLocationButton, dropOffRule);
		validator.setValidationListener(validationListener);

		// Restores typed comments after recreation; onResume then redraws the field from the
		// pickup's stored pickup_point, or clears it when there is no pickup.
		if (savedInstanceState != null) {
			pickupCommentsEditText.setText(savedInstanceState.getString(PICKUP_POINT));
		}

		return viewRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		updatePickUpAddress();
		updateDropOffAddress();
		populateCurrentLocationAddress();
		updateTime();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the comments on the pickup, because the redraw in onResume reads pickup_point
		// back into the field and would otherwise lose what was typed.
		if (getActiveReservation().getPickup() != null) {
			getActiveReservation().getPickup().setPickup_point(pickupCommentsEditText.getText().toString());
		}
	}

	/**
	 * Shows the ASAP label unless the pickup time is at least five minutes ahead. Example: at
	 * 10:00 a pickup of 10:03 falls before the 10:05 cutoff and shows ASAP, while 10:10 is shown
	 * as a formatted time.
	 */
	public void updateTime() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 5);
		if (getActiveReservation().getPickupTime() == null
		    || getActiveReservation().getPickupTime().before(cal)) {
			pickupTimeButton.setText(getString(R.string.book_ride_asap_ride));
		} else {
			pickupTimeButton.setText(Utils.formatTime(getActiveReservation().getPickupTime().getTimeInMillis(),
			    true));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement GeocoderListener, the cast error is only logged
			// and the field stays null.
			geocoderListener = (GeocoderListener) activity;
		} catch (ClassCastException e) {
			SmpLogger.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		// Every activity launched here uses request code 0, so onActivityResult tells outcomes
		// apart by result code.
		Reservation current = getActiveReservation();

		switch (v.getId()) {
		case R.id.book_ride_pickup_airport:
			showAirportDialog(true);
			break;
		case R.id.book_ride_pickup_address_button: {
			Intent intent = new Intent(getActivity(), SelectLocationActivity.class);
			intent.putExtra("address_type", Constants.ADDRESS_TYPE_PICKUP);
			// edit_ride tells the picker which reservation to write into, matching this fragment's
			// choice in getActiveReservation.
			intent.putExtra("edit_ride", isReservationEdit);

			startActivityForResult(intent, 0);
			break;
		}
		// Comments belong to the current pickup, so they are stored on it before it becomes the
		// drop-off. updatePickUpAddress then shows the new pickup's own comments, or clears the
		// field if the old drop-off was unset.
		case R.id.book_ride_swap_pickup_dropoff: {
			SmpLocation newPickup = current.getDropoff();
			SmpLocation newDropOff = current.getPickup();
			if (newDropOff != null && !Utils.isEmpty(pickupCommentsEditText.getText().toString())) {
				newDropOff.setPickup_point(pickupCommentsEditText.getText().toString());
			}
			current.setPickup(newPickup);
			current.setDropoff(newDropOff);
			updatePickUpAddress();
			updateDropOffAddress();
			break;
		}
		case R.id.book_ride_dropoff_airport:
			showAirportDialog(false);
			break;
		case R.id.book_ride_dropoff_address_button: {
			Intent intent = new Intent(getActivity(), SelectLocationActivity.class);
			intent.putExtra("address_type", Constants.ADDRESS_TYPE_DROPOFF);
			intent.putExtra("edit_ride", isReservationEdit);

			startActivityForResult(intent, 0);
			break;
		}
		case R.id.book_ride_pickup_time:
			// The dialog is created on first tap and reused afterwards.
			if (timeSelectDialog == null) {
				timeSelectDialog = new TimeSelectDialog(getActivity());
			}
			timeSelectDialog.show();
			break;
		case R.id.book_ride_continue:
			validator.validate();
			break;
		default:
			break;
		}
	}

	/**
	 * On success, non-empty comments are copied into the pickup and the saved comments in
	 * SharedPreferences are cleared. An airport pickup then opens the airport screen; any other
	 * pickup first has its flight fields cleared and then opens confirmation. Both activities are
	 * started from the host activity, so their results are delivered there rather than to this
	 * fragment.
	 */
	Validator.ValidationListener validationListener = new Validator.ValidationListener() {

		@Override
		public void onValidationSucceeded() {
			Reservation current = getActiveReservation();
			String pickupPoint = pickupCommentsEditText.getText().toString();
			// Empty comments leave any existing pickup_point on the pickup as it is, rather than
			// clearing it.
			if (!Utils.isEmpty(pickupPoint)) {
				current.getPickup().setPickup_point(pickupPoint);
			}
			// Clear pickup_point in SharedPreferences
			SharedPreferences prefs = SedanMagicPrestoApplication.getInstance().getSharedPreferences();
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(PICKUP_POINT, "");
			prefsEditor.apply();

			if (current.getPickup().isAddressTypeAirport()) {
				Intent intent = new Intent(getActivity(), AirportActivity.class);
				intent.putExtra("edit_ride", isReservationEdit);
				getActivity().startActivityForResult(intent, 0);
			} else {
				clearAirportFields();
				Intent intent = new Intent(getActivity(), ConfirmReservationActivity.class);
				intent.putExtra("edit_ride", isReservationEdit);
				getActivity().startActivityForResult(intent, 0);
			}

		}

		@Override
		public void onValidationFailed(View failedView, Rule<?> failedRule) {
			String message = failedRule.getFailureMessage();
			if (failedView instanceof ButtonPlus) {
				failedView.requestFocus();
				((ButtonPlus) failedView).setError(message);
			}
		}

	};

	/**
	 * Alternative success path. An airport pickup still goes to AirportActivity first; any other
	 * pickup has its flight fields cleared, a loading dialog is requested over EventBus, and
	 * EditReservationJob is queued in the background instead of opening confirmation.
	 */
	Validator.ValidationListener updateValidationListener = new Validator.ValidationListener() {

		@Override
		public void onValidationSucceeded() {
			if (getActiveReservation().getPickup().isAddressTypeAirport()) {
				Intent intent = new Intent(getActivity(), AirportActivity.class);
				getActivity().startActivityForResult(intent, 0);
			} else {
				clearAirportFields();

				EventBus.getDefault().post(new ShowLoadingDialogEvent());
				SedanMagicPrestoApplication.getInstance().getJobManager()
						.addJobInBackground(new EditReservationJob());

			}

		}

		@Override
		public void onValidationFailed(View failedView, Rule<?> failedRule) {
			String message = failedRule.getFailureMessage();
			if (failedView instanceof ButtonPlus) {
				failedView.requestFocus();
				((ButtonPlus) failedView).setError(message);
			}
		}

	};

	/**
	 * Fills the pickup from GPS only when it is null or was itself set from GPS, so an address the
	 * user picked by hand is not replaced here.
	 */
	public void populateCurrentLocationAddress() {
		pickupLocationButton.getText().toString();
		if (getActiveReservation().getPickup() == null
		    || getActiveReservation().getPickup().isFromGps()) {
			Location loc = LocationHelper.getInstance().getLastLocation();
			if (loc != null) {
				setCurrentLocation(loc);
			} else {
				// Without a last known location, the button is only redrawn from the reservation.
				updatePickUpAddress();
			}
		}
	}

	private void setCurrentLocation(Location loc) {

		final double latitude = loc.getLatitude();
		final double longitude = loc.getLongitude();
		new AsyncTask<Void, Void, Address>() {

			@Override
			protected Address doInBackground(Void... params) {
				return Utils.addressFromPoint(new LatLng(latitude, longitude), geocoderListener.getGeocoder());
			}

			@Override
			protected void onPostExecute(Address address) {
				SmpLocation currentLocation = new SmpLocation(address);
				// The address is accepted only if it has a name, or both a street number and a
				// street name, and needs no range prompt; otherwise the reservation keeps its
				// current pickup.
				if (!Utils.isEmpty(currentLocation.getName())
				    || (!Utils.isEmpty(currentLocation.getStreet_no())
				    && !Utils.isEmpty(currentLocation.getStreet_name()))) {
					// get name or street and number to set
					if (!currentLocation.shouldShowRangePrompt()) {
						currentLocation.setFromGps(true);
						// Saving pickup point text
						currentLocation.setPickup_point(pickupCommentsEditText.getText().toString());
						getActiveReservation().setPickup(currentLocation);
						updatePickUpAddress();
					}
				}
			}
		}.execute();

	}

	/**
	 * Guarded by isAdded because it is also called from the geocoding task's onPostExecute, which
	 * can complete after the fragment is detached.
	 */
	public void updatePickUpAddress() {
		if (isAdded()) {
			SmpLocation pickupLoc = getActiveReservation().getPickup();
			pickupLocationButton
			    .setText(pickupLoc != null ? pickupLoc.displayString() : getString(R.string.book_ride_pickup_location_hint));
			if (pickupLoc != null) {
				// The comments field mirrors the pickup's pickup_point and is cleared when there
				// is no pickup.
				pickupCommentsEditText.setText(pickupLoc.getPickup_point());
			}
			else
			{
				pickupCommentsEditText.setText("");
			}
		}
	}

	public void updateDropOffAddress() {
		if (isAdded()) {
			SmpLocation dropOffLoc = getActiveReservation().getDropoff();
			dropOffLocationButton.setText(dropOffLoc != null ? dropOffLoc.displayString() : getString(R.string.book_ride_dropoff_location_hint));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
			case Constants.RESULT_CODE_PICKUP_SET:
				updatePickUpAddress();
			break;
			case Constants.RESULT_CODE_DROPOFF_SET:
				updateDropOffAddress();
			break;
			default:
			break;
		}
	}

	/**
	 * The list shows the sorted keys of SmpLocation.AIRPORT_MAP, so the tapped index maps through
	 * the adapter to a key and then to that airport's location. pickup selects which end of the
	 * ride is replaced.
	 */
	private void showAirportDialog(final boolean pickup) {
		AlertDialog.Builder airportDialogBuilder = new AlertDialog.Builder(getActivity());
		airportDialogBuilder.setTitle(getString(R.string.book_ride_select_airport_dialog_title));
		final ArrayList<String> airports = new ArrayList<String>(SmpLocation.AIRPORT_MAP.keySet());
		Collections.sort(airports);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
		    android.R.layout.select_dialog_singlechoice, airports);
		airportDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		airportDialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Reservation current = getActiveReservation();
				String selectedAirport = arrayAdapter.getItem(which);
				// A copy, so this ride's comments and flight stay out of the shared airport entry.
				SmpLocation location = new Gson().fromJson(new Gson().toJson(SmpLocation.AIRPORT_MAP.get(selectedAirport)), SmpLocation.class);
				if (pickup) {
					current.setPickup(location);
					updatePickUpAddress();
				} else {
					current.setDropoff(location);
					updateDropOffAddress();
				}
				dialog.dismiss();
			}
		});
		airportDialogBuilder.show();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreateView when the fragment is recreated.
		outState.putString(PICKUP_POINT, pickupCommentsEditText.getText().toString());
	}

}
