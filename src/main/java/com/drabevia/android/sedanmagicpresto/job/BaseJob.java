package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import retrofit.RetrofitError;

public class BaseJob extends Job {
    protected BaseJob(Params params) {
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
     * that failed. It retries on generic exceptions, but not on <code>RetrofitError</code>s
     * that are network errors or that have a status of 401, 404, 408 or 500.
     * @param throwable the thrown <code>Throwable</code> from the <code>onRun</code> method
     * @return true or false depending on whether or not this job should be requeued
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throwable that is not a RetrofitError always asks for a rerun, up to the queue's retry
        // limit.
        boolean retry = true;
        if (throwable instanceof RetrofitError) {
            RetrofitError exception = (RetrofitError) throwable;
            // Network errors stop retrying here, whatever their status.
            retry = !exception.isNetworkError();
            // When there is no response, statusCode is 0. That value matches no case below, so the
            // network-error result stands.
            statusCode = exception.getResponse() != null ? exception.getResponse().getStatus() : 0;
            // Any other status, for example 400 or 503, keeps the retry value set above.
            switch(statusCode) {
                case 401: // Unauthorized
                case 404: // Not found
                case 408: // Request timed out
                case 500: // Internal server error
                    // Return false from this method to immediately abort the job
                    retry = false;
                    break;
            }
        }
        return retry;
    }

    @Override
    protected void onCancel() {
    }

    /**
     * Written only by shouldReRunOnThrowable. It stays 0 until a RetrofitError is inspected.
     */
    protected int statusCode;
}
