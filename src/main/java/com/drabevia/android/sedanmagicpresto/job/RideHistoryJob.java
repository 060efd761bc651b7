/*
 * Fetches the user's reservations, stores each one in the local database and posts
 * RideHistoryEvent. If logoutOnAuthenticationFailure returns true, the run ends there. Any other
 * error is logged, reported to Mint and rethrown so the queue can decide on a rerun. onCancel
 * reports the retry limit to Mint.
 */
package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.RideHistoryEvent;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.network.ReservationClient;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.splunk.mint.Mint;

import de.greenrobot.event.EventBus;

public class RideHistoryJob extends AuthenticatedJob {
    final static String TAG = AuthenticatedJob.class.getCanonicalName();
    static final int PRIORITY = 1;

    public RideHistoryJob() {
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        ReservationClient.ReservationListResult reservationList = ReservationClient.getReservations();
        // When this returns true, nothing is stored and no event is posted.
        if (!logoutOnAuthenticationFailure(reservationList.getError())) {

            if (reservationList.getError() != null) {
                SmpLogger.e(TAG, reservationList.getError());
                Mint.logEvent("RideHistoryJob error:\n" + Utils.getErrorString(reservationList.getError()));
                // Throwing hands the failure to shouldReRunOnThrowable, and no RideHistoryEvent is
                // posted for this run.
                throw reservationList.getError();
            }

            // if successful, persist the rides and post an event
            if (reservationList.getReservations() != null) {
                for (Reservation ride : reservationList.getReservations()) {
                    SedanMagicPrestoApplication.getInstance().getDatabaseHelper().insertOrUpdateReservation(ride);
                }
            }

            // The error passed here is always null, since a non-null error was thrown above.
            RideHistoryEvent event = new RideHistoryEvent(reservationList.getError());
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void onCancel() {
        Mint.logEvent("Canceled RideHistoryJob after failing [" + this.getRetryLimit() + "] times");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }
}
