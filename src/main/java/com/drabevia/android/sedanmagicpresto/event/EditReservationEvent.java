/*
 * Holds an edit attempt's error but is not a RetrofitResponseEvent; EditReservationJob may place a
 * booking-criteria error here instead of the call's own.
 */
package com.drabevia.android.sedanmagicpresto.event;

import retrofit.RetrofitError;

/**
 * Denotes completion of EditReservationJob
 */
public class EditReservationEvent {

    private RetrofitError error;

    public EditReservationEvent(RetrofitError error) {
        this.error = error;
    }

    public RetrofitError getError() {
        return error;
    }
}
