/*
 * Hosts an EditReservationFragment that always runs in edit mode ("edit_ride" true) and reacts to
 * its events. A successful EditReservationEvent, or a child activity returning
 * RESULT_CODE_RIDE_UPDATED, passes that code on to this activity's caller and closes the activity.
 * An error shows the edit-failure prefix followed by the server text. A picked time is written
 * into the AppState edit reservation before the fragment redraws it.
 */
package com.drabevia.android.sedanmagicpresto.view.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.event.EditReservationEvent;
import com.drabevia.android.sedanmagicpresto.event.TimeSelectedEvent;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.fragment.EditReservationFragment;

public class EditReservationActivity extends MainMenuActivity {
    private EditReservationFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_reservation);

        // On recreation the system has restored the fragment already.
        editFragment = (EditReservationFragment) getFragmentManager().findFragmentById(R.id.edit_reservation_fragment);
        // A new fragment is built on a fresh start, or when restored state holds no fragment in
        // that container; otherwise the restored one is reused.
        if (savedInstanceState == null || editFragment == null) {
            editFragment = new EditReservationFragment();

            /* bundle to store whether we're in reservation creation or edit mode */
            Bundle args = new Bundle();
            args.putBoolean("edit_ride", true);
            editFragment.setArguments(args);

            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.add(R.id.edit_reservation_fragment, editFragment);
            trans.commit();
        }
    }

    public void onEventMainThread(EditReservationEvent event) {
        if (event.getError() != null) {
            displayError(getString(R.string.edit_reservation_ride_failure) + " " +
                    Utils.getErrorString(event.getError()));
        } else {
            setResult(Constants.RESULT_CODE_RIDE_UPDATED);
            finish();
        }
    }

    public void onEventMainThread(TimeSelectedEvent event) {
        // The state changes before updateTime, so the fragment reads the new pickup time.
        AppState.getInstance().getEditReservation().setPickupTime(event.getCalendar());
        editFragment.updateTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupActionBar(getString(R.string.title_activity_edit_reservation), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean resultProcessed = false;
        switch (resultCode) {
            // Passing the code up lets this activity's caller see the update too, as MainActivity
            // does with its reservations tab.
            case Constants.RESULT_CODE_RIDE_UPDATED:
                resultProcessed = true;
                setResult(Constants.RESULT_CODE_RIDE_UPDATED);
                finish();
                break;
        }
        if (!resultProcessed) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
