/*
 * Abstract base for reservation-sending jobs, with empty lifecycle hooks and a helper that maps a
 * server rejection to a user-facing error. handleBookingCriteriaChangedError treats an HTTP 400
 * response as a changed booking criterion: it queues BookingCriterionJob to fetch the criteria
 * again and returns a new RetrofitError with a localized message.
 */
package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;

import retrofit.RetrofitError;

public abstract class SendReservationJob extends AuthenticatedJob {
    protected SendReservationJob(Params params) {
        super(params);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }

    protected RetrofitError handleBookingCriteriaChangedError(RetrofitError error) {
        String message = SedanMagicPrestoApplication.getInstance().getString(R.string.confirm_reservation_booking_criterion_error);
        RetrofitError ret = null;
        // Example: a 400 response yields the replacement error, while a 500, a missing response or
        // a null error returns null.
        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 400) {
            // The booking criterion changed, so fetch it again
            SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new BookingCriterionJob());
            ret = RetrofitError.unexpectedError(error.getUrl(), new Throwable(SedanMagicPrestoApplication.getInstance().getString(R.string.confirm_reservation_requirements_changed)));
        }
        return ret;
    }
}
