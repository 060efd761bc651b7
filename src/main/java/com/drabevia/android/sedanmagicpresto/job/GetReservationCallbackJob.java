/*
 * Fetches a reservation from a URI taken from a push message, as a persisted job that needs
 * network. onRun calls ReservationClient.getReservationCallback. An authentication error posts a
 * LogoutEvent and ends the run. Any other error is logged, reported to Mint and thrown, so
 * BaseJob's retry rules decide whether the job runs again. Success stores the reservation in the
 * database before posting ReservationCallbackEvent, and onCancel only logs once the queue gives
 * up.
 */
package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.ReservationCallbackEvent;
import com.drabevia.android.sedanmagicpresto.network.ReservationClient;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.splunk.mint.Mint;

import de.greenrobot.event.EventBus;

/**
 * GetReservationCallbackJob retrieves a new/changed Reservation from the URI that a push
 * message about a Reservation change contains.
 */
public class GetReservationCallbackJob extends AuthenticatedJob {

    /**
     * Log lines from this job are tagged with AuthenticatedJob's canonical name.
     */
    static final String TAG = AuthenticatedJob.class.getCanonicalName();

    /**
     * Kept as a field so a persisted job still has its target after being restored.
     */
    private String uri;

    static final int PRIORITY = 1;

    public GetReservationCallbackJob(String uri) {
        super(new Params(PRIORITY).requireNetwork().persist());
        this.uri = uri;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {

        ReservationClient.ReservationResult result = ReservationClient.getReservationCallback(uri);

        // Check if authentication error. If not, let's carry on :)
        if (!logoutOnAuthenticationFailure(result.getError())) {
            if (result.getError() != null) {
                SmpLogger.e(TAG, result.getError());
                Mint.logEvent("GetReservationCallbackJob error:\n" + Utils.getErrorString(result.getError()));
                // RetrofitError is unchecked, so it can be thrown from onRun. For example, a
                // non-network error with status 503 leaves retry true and the job is requeued,
                // while a 404 returns false and ends it.
                throw result.getError();
            }
            // A result with no error and no reservation skips the insert but still posts the
            // event.
            if (result.getReservation() != null) {

            /*
             * Take care of inserting the reservation inside the db before the
             * ReservationCallbackEvent is posted
             */
                SedanMagicPrestoApplication.getInstance().getDatabaseHelper().insertOrUpdateReservation(result.getReservation());
            }

            EventBus.getDefault().post(new ReservationCallbackEvent(result));
        }
    }

    @Override
    protected void onCancel() {
        Mint.logEvent("Canceled GetReservationCallbackJob after failing [" + getRetryLimit() + "] times");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }
}
