package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.event.CancelReservationEvent;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.network.ReservationClient;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

/**
 * Cancels a reservation!
 */
public class CancelReservationJob extends AuthenticatedJob {

    private String vendorConfirmationNumber;

    static final int PRIORITY = 1;

    /**
     * Only the confirmation number is stored. The reservation itself is looked up again when the
     * job runs.
     */
    public CancelReservationJob(String vendorConfirmationNumber) {
        // Persisted job that runs only if network is available
        super(new Params(PRIORITY).requireNetwork().persist());
        this.vendorConfirmationNumber = vendorConfirmationNumber;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Looked up at run time rather than at enqueue time, so it reflects the history as it is
        // then.
        Reservation reservationToCancel = AppState.getInstance().getReservationHistory().findRide(vendorConfirmationNumber);
        RetrofitError error = ReservationClient.cancelReservation(reservationToCancel);

        // Check if authentication error. If not, let CancelReservationEvent notify listener
        // of any other errors, or if the reservation was cancelled successfully.
        if (!logoutOnAuthenticationFailure(error)) {
            // Failures are reported through the event instead of being thrown, so a failed cancel
            // call is not retried.
            EventBus.getDefault().post(new CancelReservationEvent(error));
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
