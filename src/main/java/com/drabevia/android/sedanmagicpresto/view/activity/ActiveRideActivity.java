/*
 * Shows one active ride by hosting a single fragment and putting the ride's confirmation number in
 * the action bar title. The ride comes either from a "ride_id" extra or from push-notification
 * metadata JSON. onCreate passes whichever is present to the fragment, and onResume builds the
 * title from the same field. The title can also change later through an event.
 */
package com.drabevia.android.sedanmagicpresto.view.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.event.SetActionBarTitleEvent;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.fragment.ActiveRideFragment;

import java.util.Map;

/**
 * Active Ride Activity <br><br>
 * 
 * This activity is for the active ride. <br><br>
 *
 */
public class ActiveRideActivity extends MainMenuActivity {
	private ActiveRideFragment activeRideFragment;
	private Reservation activeReservation;
	private String vendorConfirmationNumber;
	private String metadata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_active_ride);

		// Get the extra from the Intent
		Intent myIntent = getIntent();
		// Both extras are kept in fields because onResume reads them again each time the activity
		// returns to the foreground.
		vendorConfirmationNumber = myIntent.getStringExtra("ride_id");
		metadata = myIntent.getStringExtra("push_notification_metadata");

		// On recreation the system has restored the fragment already.
		activeRideFragment = (ActiveRideFragment) getFragmentManager().findFragmentById(R.id.active_ride_fragment);
		// A new fragment is added on first creation, and also after a restore when none is found
		// in the container.
		if (savedInstanceState == null || this.activeRideFragment == null){
			activeRideFragment = new ActiveRideFragment();
			Bundle args = new Bundle();

			// ride_id wins when both extras are set. When neither is set, the fragment gets an
			// empty argument bundle.
			if (!Utils.isEmpty(vendorConfirmationNumber)){
				args.putString("ride_id", vendorConfirmationNumber);
			}
			else if (!Utils.isEmpty(metadata)) {
				args.putString("push_notification_metadata",metadata);
			}
			activeRideFragment.setArguments(args);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.active_ride_fragment, activeRideFragment);
			ft.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!Utils.isEmpty(vendorConfirmationNumber))
			setupActionBar(getString(R.string.title_active_ride)+vendorConfirmationNumber, true);
		else if (!Utils.isEmpty(metadata)) {
			// The confirmation number is the last segment of the URI
			final Map<String, String> recMap = Utils.generateMapFromJson(metadata);
			// For example, a URI of "rides/42/" splits to ["rides", "42"], because Java's split
			// drops trailing empty strings, so the title ends in "42".
			String confirmationNumber = recMap.get("URI");
			String[] split = confirmationNumber.split("/");
			setupActionBar(getString(R.string.title_active_ride)+split[split.length-1], true);
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	// Method to update the title
	public void onEventMainThread(SetActionBarTitleEvent e) {
		setupActionBar(e.getTitle());
	}
}
