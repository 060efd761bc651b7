package com.drabevia.android.sedanmagicpresto.view.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.view.fragment.AirportFragment;

/**
 * Airport Activity <br><br>
 * 
 * This activity is related to the airport page. This is for users picking 
 * up or dropping off at the airport <br><br>
 *
 */
public class AirportActivity extends EditableReservationActivity {
	AirportFragment airportFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup content view
		setContentView(R.layout.activity_airport);
		
		// Get edit flag if passed in
		boolean isEdit = getIntent().getBooleanExtra("edit_ride", false);
		isReservationEdit = isEdit;

		// Add fragment
		if (savedInstanceState == null){
			this.airportFragment = new AirportFragment();
			
			Bundle args = new Bundle();
		    args.putBoolean("edit_ride", isEdit);
		    this.airportFragment.setArguments(args);
		    
		    FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.airport_fragment, this.airportFragment);
			ft.commit();
	    }
	}

	@Override
	public void onResume() {
		super.onResume();

		setupActionBar(getString(R.string.title_activity_airport),true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    boolean handled = false;

	    switch (resultCode) {
	    case Constants.RESULT_CODE_RIDE_BOOKED:
	        // Return the vendor confirmation number if available
	        handled = true;
	        String vendorConfirmationNumber = data.getStringExtra("ride_id");
	        Intent returnIntent = new Intent();
	        returnIntent.putExtra("ride_id",vendorConfirmationNumber);
	        setResult(Constants.RESULT_CODE_RIDE_BOOKED,returnIntent);     
	        finish();
	        break;
	    case Constants.RESULT_CODE_RIDE_UPDATED:
	        // Just finish this activity because the user has canceled the whole transaction
	        handled = true;
	        setResult(Constants.RESULT_CODE_RIDE_UPDATED);     
	        finish();
	        break;
	    default:
	        break;
	    }

	    if (!handled) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
}
