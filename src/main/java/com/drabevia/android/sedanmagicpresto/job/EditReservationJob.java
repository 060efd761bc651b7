package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.event.EditReservationEvent;
import com.drabevia.android.sedanmagicpresto.network.ReservationClient;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

/**
 * EditReservationJob is a job that is enqueued after the user changes his trip details.
 */
public class EditReservationJob extends SendReservationJob {

    static final int PRIORITY = 1;

    public EditReservationJob() {
        // Persisted job that runs only if network is available
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        // Sends whatever edit is pending in AppState when the job runs.
        RetrofitError error = ReservationClient.editReservation(AppState.getInstance().getEditReservation());

        // Check if authentication error. If not, let's carry on :)
        if (!logoutOnAuthenticationFailure(error)) {

            // Check if the error is due to booking criteria changed.
            // Return a new error if the booking criteria changed, otherwise null
            RetrofitError bookingCriteriaError = handleBookingCriteriaChangedError(error);

            // A booking-criteria error replaces the raw error. The pending edit is cleared only on
            // full success, so a failure keeps it for another attempt. Errors are posted, not
            // thrown, so no retry follows.
            if (bookingCriteriaError != null) {
                error = bookingCriteriaError;
            } else if (error == null) {
                // No error has occurred, so the edit is done
                AppState.getInstance().setEditReservation(null);
            }

            // Let's notify MainActivity that the Reservation has been edited (or has been attempted)
            EventBus.getDefault().post(new EditReservationEvent(error));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }

    @Override
    protected void onCancel() {

    }
}
