/*
 * Hosts the last step of booking or changing a ride by swapping two forms in one container: the
 * confirmation form and a booking-criteria editor. The mode comes from the launching intent's
 * "edit_ride" flag and is passed to each fragment in its arguments. Server replies arrive as
 * events. A successful create or update shows an alert and then returns a result code to the
 * caller. A create error matching the requirements-changed message queues a job to fetch the
 * criteria again, and a successful BookingCriterionRetrievedEvent with a non-empty list opens the
 * editor. Saving the criteria, or pressing Back on the editor, brings the confirmation form back.
 */
package com.drabevia.android.sedanmagicpresto.view.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.BookingCriterionRetrievedEvent;
import com.drabevia.android.sedanmagicpresto.event.BookingCriterionSavedEvent;
import com.drabevia.android.sedanmagicpresto.event.CreateReservationEvent;
import com.drabevia.android.sedanmagicpresto.event.EditReservationEvent;
import com.drabevia.android.sedanmagicpresto.event.ShowEditBookingCriterionEvent;
import com.drabevia.android.sedanmagicpresto.interfaces.EditableTitleActivityListener;
import com.drabevia.android.sedanmagicpresto.job.BookingCriterionJob;
import com.drabevia.android.sedanmagicpresto.util.AlertDialogManager;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.fragment.ConfirmReservationFragment;
import com.drabevia.android.sedanmagicpresto.view.fragment.EditBookingCriterionFragment;

import retrofit.RetrofitError;

public class ConfirmReservationActivity extends EditableReservationActivity implements EditableTitleActivityListener {
    private ConfirmReservationFragment confirmReservationFragment;
    private EditBookingCriterionFragment editBookingCriterionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_reservation);
        // A missing extra means creation mode; the inherited flag also decides which AppState
        // reservation getActiveReservation returns.
        isReservationEdit = getIntent().getBooleanExtra("edit_ride", false);

        // Only on a fresh start are both fragments built and given arguments; just the
        // confirmation form is added, and the editor stays detached until showEditBookingCriterion
        // swaps it in.
        if (savedInstanceState == null) {
            confirmReservationFragment = new ConfirmReservationFragment();
            editBookingCriterionFragment = new EditBookingCriterionFragment();

            /* bundle to store whether we're in reservation creation or edit mode */
            Bundle args = new Bundle();
            args.putBoolean("edit_ride", isReservationEdit);
            confirmReservationFragment.setArguments(args);
            editBookingCriterionFragment.setArguments(args);

            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.add(R.id.confirm_booking_container, confirmReservationFragment);
            trans.commit();
        } else {
            // The system has restored whichever form was showing; the other one is made anew.
            Fragment shown = getFragmentManager().findFragmentById(R.id.confirm_booking_container);
            // Both fields must be non-null after this block, because the event handlers and
            // onBackPressed call into both fragments without checks.
            confirmReservationFragment = shown instanceof ConfirmReservationFragment ? (ConfirmReservationFragment) shown : new ConfirmReservationFragment();
            editBookingCriterionFragment = shown instanceof EditBookingCriterionFragment ? (EditBookingCriterionFragment) shown : new EditBookingCriterionFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar starts with an empty title; setActionBarTitle, from
        // EditableTitleActivityListener, replaces it later.
        setupActionBar("", true);
    }

    public void onEventMainThread(CreateReservationEvent event) {
        // Read before the alert so the Runnable, which the alert runs later, can still pass it
        // back as "ride_id".
        final String confirmationNumber = event.getVendorConfirmationNumber();
        // The progress dialog closes whatever the outcome.
        dismissServerThinkingDialog();
        if (event.getError() == null) {
            displayAlert(null, getString(R.string.main_create_reservation_successful), new Runnable() {
                @Override
                public void run() {
                    Intent result = new Intent();
                    result.putExtra("ride_id", confirmationNumber);
                    // MainActivity answers RESULT_CODE_RIDE_BOOKED by selecting its reservations
                    // tab.
                    setResult(Constants.RESULT_CODE_RIDE_BOOKED, result);
                    finish();
                }
            });
        } else {
            String errorPrepend = "";
            // A requirements-changed error queues BookingCriterionJob and shows the server text
            // with no prefix; any other error shows the failure string, a space, then the server
            // text.
            if (isBookingCriteriaError(event.getError())) {
                SedanMagicPrestoApplication.getInstance().getJobManager().addJob(new BookingCriterionJob());
            } else {
                errorPrepend = getString(R.string.confirm_book_update_ride_failure) + " ";
            }
            displayAlert(errorPrepend + Utils.getErrorString(event.getError()));
        }
    }

    public void onEventMainThread(EditReservationEvent event) {
        dismissServerThinkingDialog();
        if (event.getError() == null) {
            displayAlert(null, getString(R.string.main_update_reservation_successful), new Runnable() {
                @Override
                public void run() {
                    // MainActivity and EditReservationActivity both act on
                    // RESULT_CODE_RIDE_UPDATED.
                    setResult(Constants.RESULT_CODE_RIDE_UPDATED);
                    finish();
                }
            });
        } else {

            String errorPrepend = "";
            // For an update, a requirements-changed error reopens the server-thinking dialog
            // rather than queuing a job; the alert below still shows the message without the
            // prefix.
            if (isBookingCriteriaError(event.getError())) {
                showServerThinkingDialog();
            } else {
                errorPrepend = getString(R.string.confirm_book_update_ride_failure) + " ";
            }
            displayAlert(errorPrepend + Utils.getErrorString(event.getError()));
        }
    }

    public void onEventMainThread(BookingCriterionSavedEvent event) {
        hideSoftKeyboard();
        // The list is refreshed first, so it is current when the confirmation form is shown again.
        confirmReservationFragment.refreshBookingCriterionList();

        /* bundle to store whether we're in reservation creation or edit mode */
        Bundle args = new Bundle();
        // The arguments are rebuilt with the current mode each time this form is swapped back in.
        args.putBoolean("edit_ride", isReservationEdit);
        confirmReservationFragment.setArguments(args);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // replace takes the criteria editor out of the container.
        trans.replace(R.id.confirm_booking_container, confirmReservationFragment);
        trans.commit();
    }

    public void onEventMainThread(ShowEditBookingCriterionEvent event) {
        showEditBookingCriterion();
    }

    public void onEventMainThread(BookingCriterionRetrievedEvent e) {
        dismissServerThinkingDialog();
        if (e.isSuccess()) {
            confirmReservationFragment.refreshBookingCriterionList();
            editBookingCriterionFragment.refreshBookingCriterionList();
            // The editor opens only when AppState holds at least one criterion; with an empty list
            // only the two lists are refreshed.
            if (AppState.getInstance().getBookingCriterionList().size() > 0) {
                showEditBookingCriterion();
            }
        } else {
            displayAlert(null, getString(R.string.unable_to_retrieve_booking_criteria), new Runnable() {
                @Override
                public void run() {
                    // On failure the activity closes after the alert and also ends the in-progress
                    // dialog that AlertDialogManager tracks.
                    AlertDialogManager.getInstance().finishInProgressDialog();
                    finish();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Back on the criteria editor returns to the confirmation form instead of leaving the
        // activity; otherwise the default handling applies.
        if (editBookingCriterionFragment.isVisible()) {
            /* bundle to store whether we're in reservation creation or edit mode */
            Bundle args = new Bundle();
            args.putBoolean("edit_ride", isReservationEdit);
            confirmReservationFragment.setArguments(args);
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.replace(R.id.confirm_booking_container, confirmReservationFragment);
            trans.commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        getActionBar().setTitle(title);
    }

    /**
     * Returns true if the error contains an indication that the underlying booking criteria have
     * changed since the reservation started.
     *
     * @param e Error returned from server call for reservation creation or update
     * @return True if this error indicates a booking criteria change
     */
    private boolean isBookingCriteriaError(RetrofitError e) {
        // This is an exact, case-sensitive comparison of the text that Utils.getErrorString builds
        // against the string resource, so any difference in wording returns false.
        return Utils.getErrorString(e).equals(getString(R.string.confirm_reservation_requirements_changed));
    }

    private void showEditBookingCriterion() {
        /* bundle to store whether we're in reservation creation or edit mode */
        Bundle args = new Bundle();
        args.putBoolean("edit_ride", isReservationEdit);
        editBookingCriterionFragment.setArguments(args);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // Reached both from ShowEditBookingCriterionEvent and from a criteria reload that returns
        // a non-empty list.
        trans.replace(R.id.confirm_booking_container, editBookingCriterionFragment);
        trans.commit();
    }
}
