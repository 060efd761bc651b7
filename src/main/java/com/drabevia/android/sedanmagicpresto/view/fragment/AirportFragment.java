/*
 * Airport pickup form for the active reservation: a flight number field, an airline spinner and a
 * spinner of airport pickup points. onCreateView builds the views, fills them from the stored
 * pickup data and creates the validator. A click on continue runs validation, and the listener
 * then writes the entered values back into the reservation's pickup and opens the confirmation
 * screen. Both spinners show display strings; the airline code map and pickupPointMap turn the
 * selected strings back into the values stored on the reservation. onResume refreshes the pickup
 * address text each time the fragment returns.
 */
package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.activity.ConfirmReservationActivity;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;
import com.drabevia.android.sedanmagicpresto.view.control.EditTextWithDeleteButton;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AirportFragment extends EditableReservationFragment  implements View.OnClickListener {
	/**
	 * Created in onCreateView with this fragment as target, so it checks the annotated fields
	 * here, such as flightNumber, and reports to validationListener.
	 */
	Validator validator;

	/**
	 * The button that takes the user to the reservation confirmation screen.
	 */
	private ButtonPlus continueButton;
	
	/**
	 * Text box for the location where the user is to be picked up.
	 */
	private TextViewPlus pickupLocationTextView;
	
	/**
	 * The airline spinner.
	 */
	private Spinner airlineSpinner;
	
	/**
	 * The airport pickup point spinner.
	 */
	private Spinner airportPickupPointSpinner;
	
	/**
	 * Maps the displayed pickup points to their server strings.
	 */
	private Map<String, String> pickupPointMap;
	
	/**
	 * The flight number. Required for airport rides.
	 */
	@Required(order=1)
	private EditText flightNumber;
	
	/**
	 * Runs only after validator.validate() in onClick, so it relies on the views and
	 * pickupPointMap that onCreateView has already set.
	 */
	Validator.ValidationListener validationListener = new Validator.ValidationListener() {
		@Override
		public void onValidationSucceeded() {

			Reservation reservation = getActiveReservation();
			
			///////////////// POPULATE DATA OBJECT ///////////////////////
			reservation.getPickup().setFlight_number(flightNumber.getText().toString());                                                           
			// The spinner shows airline names; the map turns the chosen name back into the code
			// stored on the reservation, just as pickupPointMap does for the pickup point on the
			// next lines.
			String airlineCode = SmpLocation.AIRLINE_CODES_MAP.get(airlineSpinner.getSelectedItem().toString());
			reservation.getPickup().setAirline(airlineCode);
			reservation.getPickup().setAirport_pickup_point(pickupPointMap.get(airportPickupPointSpinner.getSelectedItem().toString()));
			
			// Take the user to the confirmation activity.
			Intent intent = new Intent(getActivity(), ConfirmReservationActivity.class);
			intent.putExtra("edit_ride", isReservationEdit);
			// Started through the host activity with request code 0, so the result is delivered to
			// the activity's onActivityResult rather than to this fragment.
			getActivity().startActivityForResult(intent, 0);
			///////////////////////////////////////////////////////////////
		}

		@Override
		public void onValidationFailed(View failedView, Rule<?> failedRule) {
			String message = failedRule.getFailureMessage();
					
			// Only EditText failures get focus and an inline error message; a failure on any other
			// view shows nothing.
			if (failedView instanceof EditText) {
				failedView.requestFocus();
				((EditText) failedView).setError(message);
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Create the view.
		View viewRoot = inflater.inflate(R.layout.fragment_airport, container, false);
		
		// Figure out if we're editing a reservation. 
		setEditFlag();
		
		// Grab the active reservation data.
		Reservation reservation = getActiveReservation();
		
		flightNumber = ((EditTextWithDeleteButton) viewRoot.findViewById(R.id.airport_flight_number)).getEditText();
		flightNumber.setHint(R.string.airport_flight_number_hint);
		
		airlineSpinner = (Spinner)viewRoot.findViewById(R.id.airport_airline_spinner);
		
		// Sort keys alphabetically.
		ArrayList<String> airlines = new ArrayList<String>(SmpLocation.AIRLINE_CODES_MAP.keySet());
		// Sorting fixes the display order, and the loop below relies on list positions matching
		// adapter positions.
		Collections.sort(airlines);
		ArrayAdapter<String> airlineAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, airlines);
		airlineSpinner.setAdapter(airlineAdapter);
		
		// Set the spinner to whatever the current value is.
		for (int i = 0; i < airlines.size(); i++) {
			// The first name whose code equals the stored airline is selected; if none matches,
			// including when no airline is stored, the spinner stays at position 0.
			if (SmpLocation.AIRLINE_CODES_MAP.get(airlines.get(i))
					.equals(reservation.getPickup().getAirline())) {
				airlineSpinner.setSelection(i);
				break;
			}
		}
		
		// Airport pickup
		airportPickupPointSpinner = (Spinner)viewRoot.findViewById(R.id.airport_pickup_point_spinner);
		String[] pickupOptions = getResources().getStringArray(R.array.airport_pickup_options);
		String[] pickupOptionServerStrings = getResources().getStringArray(R.array.airport_pickup_options_server_strings);
		pickupPointMap = new HashMap<String, String>();
		
		// Find the default index from the array, defaulting to the first option.
		int pickupOptionsIndex = 0;
		// The two resource arrays are paired by index, so they must be in the same order and the
		// server array at least as long as the display array. For example, if the stored point
		// equals the second server string, index 1 is selected; with no match or no stored point
		// the index stays 0, and if several match the last one wins.
		for (int i = 0; i < pickupOptions.length; i++) {
			pickupPointMap.put(pickupOptions[i], pickupOptionServerStrings[i]);
			if (reservation.getPickup().getAirport_pickup_point() != null &&
				reservation.getPickup().getAirport_pickup_point().equals(pickupOptionServerStrings[i])) {
				pickupOptionsIndex = i;
			}
		}
		ArrayAdapter<String> pickupOptionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, pickupOptions);
		airportPickupPointSpinner.setAdapter(pickupOptionAdapter);
		airportPickupPointSpinner.setSelection(pickupOptionsIndex);
		
		pickupLocationTextView = (TextViewPlus)viewRoot.findViewById(R.id.airport_pickup_location);
		
		continueButton = (ButtonPlus)viewRoot.findViewById(R.id.airport_continue_button);
		continueButton.setOnClickListener(this);
		
		// Initialize the validator.
		this.validator = new Validator(this);
		// The listener is attached before the view is returned, so it is in place before any click
		// can call validate.
		this.validator.setValidationListener(validationListener);

		flightNumber.setText(Utils.checkEmpty(reservation.getPickup().getFlight_number()));

		return viewRoot;
	}
	
	@Override
	public void onResume() {
		// Refreshing on every resume shows a pickup location changed elsewhere when the user
		// returns to this screen.
		super.onResume();
		
		// Update the pickup address.
		updatePickUpAddress();
	}

	/**
	 * Formats and displays the address of the starting pickup location.
	 */
	private void updatePickUpAddress() {
		SmpLocation pickupLoc = getActiveReservation().getPickup();
		// A null pickup shows the hint text instead of an address.
		pickupLocationTextView.setText(pickupLoc != null ? pickupLoc.displayString() :
			getString(R.string.book_ride_pickup_location_hint));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.airport_continue_button:
			// Validation results arrive through validationListener; this case then falls into
			// default, which only breaks.
			validator.validate();

		default:
			break;
		}
	}
}
