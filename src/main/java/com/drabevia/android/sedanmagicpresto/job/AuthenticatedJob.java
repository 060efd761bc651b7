package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.event.LogoutEvent;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

/**
 * A base job that is used for network calls that require authentication.
 */
public abstract class AuthenticatedJob extends BaseJob {

    protected AuthenticatedJob(Params params) {
        super(params);
    }

    /**
     * Performs the work that this job requires. If the operation, due to network failure or
     * whatever, is unsuccessful, it should <code>throw</code> whatever <code>Throwable</code>
     * generated the failure. For example, if a Retrofit call failed, that
     * <code>RetrofitError</code> should be <code>thrown</code>.
     *
     * @throws Throwable
     */
    @Override
    public void onRun() throws Throwable {
    }

    @Override
    public void onAdded() {
    }

    /**
     * A method that is inspected by the JobManager to decide whether or not to retry jobs
     * that failed. See {@link BaseJob#shouldReRunOnThrowable(Throwable)}.
     *
     * @param throwable the thrown <code>Throwable</code> from the <code>onRun</code> method
     * @return true or false depending on whether or not this job should be requeued
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Retry by calling super()
        return super.shouldReRunOnThrowable(throwable);
    }

    @Override
    protected void onCancel() {
    }

    /**
     * Sends the <code>LogoutEvent</code> if the authentication error is due to an invalid
     * access token
     * @param error
     * @return true if the user was logged out; false otherwise
     */
    protected boolean logoutOnAuthenticationFailure(RetrofitError error) {
        // A null error yields false, so callers can pass a successful result's error straight in.
        final boolean isAuthenticationError = isAuthenticationError(error);

        if (isAuthenticationError) {
            // Authentication failed, so the user is logged out of the app without a dialog.
            EventBus.getDefault().post(new LogoutEvent(false));
            // Returning true without throwing lets the caller finish quietly, so the job is not
            // retried after a logout.
            return true;
        }
        return false;
    }

    /**
     * Inspects RetrofitError and returns true if either the response is not null and has a status
     * of 401, or the error cause has the "No authentication challenges found" error, either of
     * which signify that authentication failed.
     * @param error
     * @return true if the error is due to authentication
     */
    protected boolean isAuthenticationError(RetrofitError error) {
        // A network failure has no response, so the response is null-checked before its status is
        // read. The cause message must match exactly. If its wording differs, the failure counts
        // as an ordinary error and no logout happens.
        return error != null && ((error.getResponse() != null && error.getResponse().getStatus() == 401)
                || (error.getCause() != null && "No authentication challenges found".equals(error.getCause().getMessage())));
    }
}
