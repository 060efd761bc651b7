/*
 * Home screen with three action-bar tabs, for booking a new ride, rebooking a past location and
 * listing reservations; each tab swaps its fragment into one container when selected or
 * unselected. The past-locations tab is present only while the ride history in AppState is
 * non-empty, and both onResume and RideHistoryEvent check this again. Event-bus handlers push GPS
 * fixes, picked times, history loads and cancellation results into the fragments. Results from
 * child activities switch the view to the reservations tab. As GeocoderListener, it hands its
 * Geocoder to the fragments.
 */
package com.drabevia.android.sedanmagicpresto.view.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;

import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.CancelReservationEvent;
import com.drabevia.android.sedanmagicpresto.event.GpsLockEvent;
import com.drabevia.android.sedanmagicpresto.event.GpsUpdateEvent;
import com.drabevia.android.sedanmagicpresto.event.PreviousLocationSelectedEvent;
import com.drabevia.android.sedanmagicpresto.event.RideHistoryEvent;
import com.drabevia.android.sedanmagicpresto.event.TimeSelectedEvent;
import com.drabevia.android.sedanmagicpresto.interfaces.GeocoderListener;
import com.drabevia.android.sedanmagicpresto.model.Provider;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.fragment.EditReservationFragment;
import com.drabevia.android.sedanmagicpresto.view.fragment.PreviousLocationsFragment;
import com.drabevia.android.sedanmagicpresto.view.fragment.ReservationFragment;

import java.util.Locale;

public class MainActivity extends MainMenuActivity implements ActionBar.TabListener, GeocoderListener {
    private final String TAG = MainActivity.class.getCanonicalName();
    private EditReservationFragment editReservationFragment;
    private PreviousLocationsFragment previousLocationsFragment;
    private ReservationFragment reservationFragment;
    private ActionBar.Tab bookNewLocationTab, bookPreviousLocationTab, reservationsTab;
    private Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The three fragments are made once per activity instance and reused on every tab switch.
        if (editReservationFragment == null) {
            editReservationFragment = new EditReservationFragment();
        }
        if (previousLocationsFragment == null) {
            previousLocationsFragment = new PreviousLocationsFragment();
        }
        if (reservationFragment == null) {
            reservationFragment = new ReservationFragment();
        }

        // AppState is reset only on a fresh launch, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            AppState.getInstance().init();
        }

        geocoder = new Geocoder(this, Locale.getDefault());

        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        bookNewLocationTab = actionBar.newTab().setText(R.string.main_book_new_ride_tab);
        bookPreviousLocationTab = actionBar.newTab().setText(R.string.main_book_past_ride_tab);
        reservationsTab = actionBar.newTab().setText(R.string.main_reservations_tab);
        bookNewLocationTab.setTabListener(this);
        bookPreviousLocationTab.setTabListener(this);
        reservationsTab.setTabListener(this);

        // The order in which tabs are added fixes the indices that onSaveInstanceState stores: 0
        // for new ride, 1 for past locations, 2 for reservations.
        actionBar.addTab(bookNewLocationTab);
        actionBar.addTab(bookPreviousLocationTab);
        actionBar.addTab(reservationsTab);


        sendPushTokenToServer();

        if (savedInstanceState != null) {
            /* restore state from last activity - new location/
            * previous locations/reservation list */
            int selectedTabIndex = savedInstanceState.getInt("save_state_main_tab_selected");
            // Example: if reservations was selected while the past tab was hidden, its navigation
            // index was 1 but it was saved as 2, which is its place in the full three-tab bar just
            // built.
            getActionBar().setSelectedNavigationItem(selectedTabIndex);
        }

        handlePushNotification(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();


        assert getActionBar() != null;
        // The title is the user's provider name; with no provider the title is left unchanged.
        Provider userProvider = SedanMagicPrestoApplication.getUserProvider(AppState.getInstance().getCurrentUser());
        if (null != userProvider) {
            setupActionBar(userProvider.getName());
        }

        // The history is reloaded each time the activity resumes on the reservations tab, and on
        // other tabs only while it is empty, because its size decides whether the past tab is
        // shown.
        if (getActionBar().getSelectedTab().equals(reservationsTab)) {
            /* reload reservations on tab resume */
            AppState.getInstance().loadRideHistory();
        } else if (AppState.getInstance().getReservationHistory().getReservations().size() == 0) {
            /* still need to load ride history if its zero, as this
            * drives the tabs */
            AppState.getInstance().loadRideHistory();
        }

        // The fragments are refreshed from whatever AppState holds now; when a RideHistoryEvent
        // arrives, the lists are refreshed again.
        editReservationFragment.updatePickUpAddress();
        editReservationFragment.updateDropOffAddress();
        previousLocationsFragment.refreshReservationList();
        reservationFragment.refreshReservationList();


        setPastRidesTabVisibility();

    }

    /**
     * Set "Past Rides" tab visibility
     */
    public void setPastRidesTabVisibility() {
        boolean noReservations = AppState.getInstance().getReservationHistory().getReservations() == null ||
                AppState.getInstance().getReservationHistory().getReservations().size() == 0;
        // The tab count shows whether the past tab is present. Three tabs with no history removes
        // it; two tabs with history puts it back at index 1, between new ride and reservations.
        // Any other combination leaves the bar unchanged.
        if (getActionBar().getTabCount() == 3 && noReservations) {
            getActionBar().removeTab(bookPreviousLocationTab);
        } else if (getActionBar().getTabCount() == 2 && !noReservations) {
            getActionBar().addTab(bookPreviousLocationTab, 1);
        }
    }

    /**
     * Both a GPS lock and a later update refill the current-location address in the new-ride form.
     */
    public void onEventMainThread(GpsLockEvent event) {
        editReservationFragment.populateCurrentLocationAddress();
    }

    public void onEventMainThread(GpsUpdateEvent event) {
        editReservationFragment.populateCurrentLocationAddress();
    }

    public void onEventMainThread(TimeSelectedEvent event) {
        // Here the time goes to the unbooked reservation, while EditReservationActivity writes it
        // to the edit reservation instead. The state is set before the fragment redraws.
        AppState.getInstance().getUnbookedReservation().setPickupTime(event.getCalendar());
        editReservationFragment.updateTime();
    }

    public void onEventMainThread(RideHistoryEvent event) {
        setPastRidesTabVisibility();
        previousLocationsFragment.refreshReservationList();
        reservationFragment.refreshReservationList();
    }

    public void onEventMainThread(PreviousLocationSelectedEvent event) {
        if (null != getActionBar()) {
            // Picking a past location takes the user to the new-ride tab.
            getActionBar().selectTab(bookNewLocationTab);
        }
    }

    /* display error to user when canceling an existing reservation */
    public void onEventMainThread(CancelReservationEvent event) {
        // On success only the reservations list is refreshed; on failure the server text follows
        // the cancel-failure prefix.
        dismissServerThinkingDialog();
        if (event.getError() != null) {
            displayAlert(getString(R.string.cancel_reservation_ride_failure) + " " +
                    Utils.getErrorString(event.getError()));
        } else {
            reservationFragment.refreshReservationList();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The ActionBar supplies and commits this transaction; replace puts the selected tab's
        // fragment into the single container.
        if (tab.equals(bookNewLocationTab)) {
            ft.replace(R.id.main_fragment_container, editReservationFragment);
        } else if (tab.equals(bookPreviousLocationTab)) {
            ft.replace(R.id.main_fragment_container, previousLocationsFragment);
        } else if (tab.equals(reservationsTab)) {
            ft.replace(R.id.main_fragment_container, reservationFragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Removing on unselect keeps only one tab fragment attached at a time.
        if (tab.equals(bookNewLocationTab)) {
            ft.remove(editReservationFragment);
        } else if (tab.equals(bookPreviousLocationTab)) {
            ft.remove(previousLocationsFragment);
        } else if (tab.equals(reservationsTab)) {
            ft.remove(reservationFragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /* provides the geocoder to fragments */
    @Override
    public Geocoder getGeocoder() {
        return geocoder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean resultProcessed = false;
        switch (resultCode) {
            // A ride booked in ConfirmReservationActivity or updated in EditReservationActivity
            // leads to the reservations tab, and onResume then reloads the history because that
            // tab is selected.
            case Constants.RESULT_CODE_RIDE_BOOKED:
                resultProcessed = true;
                getActionBar().selectTab(reservationsTab);
                break;
            case Constants.RESULT_CODE_RIDE_UPDATED:
                resultProcessed = true;
                getActionBar().selectTab(reservationsTab);
                break;
            // This code also opens the reservations tab, and in addition shows the update-success
            // alert.
            case 7:
                resultProcessed = true;
                getActionBar().selectTab(reservationsTab);
                displayAlert(null, getString(R.string.main_update_reservation_successful));
                break;
        }
        // Any code not handled above goes to the base activity.
        if (!resultProcessed) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        assert getActionBar() != null;
        // Read back in onCreate to reselect the tab, as its index in the three-tab bar built there
        // (the past-locations tab may be hidden now).
        int currentTabIndex = getActionBar().getSelectedTab() == reservationsTab ? 2 : getActionBar().getSelectedNavigationIndex();
        outState.putInt("save_state_main_tab_selected", currentTabIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the activity directly, and the key event still goes on to the base
                // handler.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
