package com.drabevia.android.sedanmagicpresto.event;

import retrofit.RetrofitError;

/**
 * RetrofitResponseEvent contains a single error property that, when set to null, denotes a successful
 * call to a Retrofit network call. Otherwise, the error property essentially contains error details.
 */
public class RetrofitResponseEvent {

    protected RetrofitError error;

    /**
     * Accepts null to mark success. Subclasses pass the job's error straight through super().
     */
    public RetrofitResponseEvent(RetrofitError error) {
        this.error = error;
    }

    public RetrofitError getError() {
        return error;
    }
}
