package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.BookingCriterionRetrievedEvent;
import com.drabevia.android.sedanmagicpresto.network.ReservationClient;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.splunk.mint.Mint;

import de.greenrobot.event.EventBus;

/**
 * BookingCriterionJob retrieves the list of booking criteria from the server and stores it
 * in the AppState.
 */
public class BookingCriterionJob extends AuthenticatedJob {

    private static final String TAG = BookingCriterionJob.class.getCanonicalName();

    private static final int PRIORITY = 1;

    public BookingCriterionJob() {
        // Persisted job that runs only if network is available
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {

        ReservationClient.BookingCriterionResult result = ReservationClient.getBookingCriterion();

        // Check if authentication error. If not, throw any other error so the job can be retried
        if (!logoutOnAuthenticationFailure(result.getError()) && result.getError() != null) {
            // Thrown only for errors other than authentication, so BaseJob's rules decide whether
            // the fetch runs again.
            SmpLogger.e(TAG, result.getError());
            Mint.logEvent("BookingCriterionJob error:\n" + Utils.getErrorString(result.getError()));
            throw result.getError();
        }
        // This point is also reached after an authentication logout. Without criteria, nothing is
        // stored or posted.
        if (result.getBookingCriteria() != null) {
            // Update app state with the received list of booking criteria
            AppState.getInstance().setBookingCriterionList(result.getBookingCriteria());
            // The flag is set before the event is posted, so subscribers that read it already see
            // true.
            SedanMagicPrestoApplication.getInstance().setReceivedBookingCriteria(true);
            EventBus.getDefault().post(new BookingCriterionRetrievedEvent(true));
        }
    }

    @Override
    protected void onCancel() {
        // Runs once the queue gives up on the job. Listeners then get a false result, their only
        // notice of failure.
        Mint.logEvent("Canceled BookingCriterionJob after failing [" + getRetryLimit() + "] times");
        // Send an event indicating that the job received an invalid response.
        // Listeners, such as the MainActivity, should show some error dialog
        EventBus.getDefault().post(new BookingCriterionRetrievedEvent(false));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }
}
