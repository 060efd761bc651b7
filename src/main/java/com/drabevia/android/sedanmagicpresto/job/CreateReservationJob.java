package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.CreateReservationEvent;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.network.ReservationClient;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

/**
 * CreateReservationJob is a job that is enqueued after the user initiates a ride.
 */
public class CreateReservationJob extends SendReservationJob {

    static final int PRIORITY = 1;

    public CreateReservationJob() {
        // Persisted job that runs only if network is available
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        ReservationClient.ReservationResult result = ReservationClient.createReservation();

        RetrofitError error = result.getError();
        // Stays null unless the create succeeds, so the event never carries both a number and an
        // error.
        String vendorConfirmationNo = null;

        // Check if authentication error. If not, let's carry on :)
        if (!logoutOnAuthenticationFailure(error)) {

            // Check if the error is due to booking criteria changed.
            // Return a new error if the booking criteria changed, otherwise null
            error = handleBookingCriteriaChangedError(result.getError());

            // A booking-criteria error takes precedence. Otherwise the raw result error is used,
            // and it may also be null.
            if (error == null) {

                // Notify listener of error
                error = result.getError();
            }
            if (error == null) {
                Reservation reservation = result.getReservation();
                vendorConfirmationNo = reservation.getVendor_confirmation_no();

                // Now that we've created a new Reservation, let's update the booking criteria
                // with the Ride that the user just booked
                SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(
                        new UpdateBookingCriterionJob(reservation.getVendor_confirmation_no()));

                // Cleared only after success, so a failed attempt leaves the unbooked reservation
                // in place for another try.
                AppState.getInstance().getUnbookedReservation().reset();
            }

            // Posted on success and on non-authentication failure alike. Errors are not thrown
            // here, so the create is not retried.
            CreateReservationEvent event = new CreateReservationEvent(vendorConfirmationNo, error);
            EventBus.getDefault().post(event);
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
