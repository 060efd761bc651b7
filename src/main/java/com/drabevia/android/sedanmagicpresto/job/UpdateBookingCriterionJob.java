/*
 * Sends the booking criteria of one stored ride to the server as a persisted job that needs
 * network. onRun looks the ride up in the reservation history by the vendor confirmation number
 * given at construction and calls ReservationClient.updateBookingCriterion. Unless
 * logoutOnAuthenticationFailure returns true, it posts CancelReservationEvent with the resulting
 * error.
 */
package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.event.CancelReservationEvent;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.network.ReservationClient;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class UpdateBookingCriterionJob extends AuthenticatedJob {
    static final int PRIORITY = 1;
    private String vendorConfirmationNumber;

    public UpdateBookingCriterionJob(String vendorConfirmationNumber) {
        super(new Params(PRIORITY).requireNetwork().persist());
        this.vendorConfirmationNumber = vendorConfirmationNumber;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        // The lookup happens when the job runs, not when it is queued.
        Reservation ride = AppState.getInstance().getReservationHistory().findRide(vendorConfirmationNumber);
        RetrofitError error = ReservationClient.updateBookingCriterion(ride);
        if (!logoutOnAuthenticationFailure(error)) {
            EventBus.getDefault().post(new CancelReservationEvent(error));
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }
}
