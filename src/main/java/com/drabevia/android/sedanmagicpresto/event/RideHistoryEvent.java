/*
 * Stores an error like RetrofitResponseEvent does, but is not that type, so subscribers to the
 * base class do not receive it.
 */
package com.drabevia.android.sedanmagicpresto.event;

import retrofit.RetrofitError;

public class RideHistoryEvent {

    private RetrofitError error;

    public RideHistoryEvent(RetrofitError error) {
        this.error = error;
    }

    public RetrofitError getError() {
        return error;
    }
}
