/*
 * Adds nothing to RetrofitResponseEvent; CancelReservationJob posts it only when the error is not
 * an authentication failure.
 */
package com.drabevia.android.sedanmagicpresto.event;

import retrofit.RetrofitError;

public class CancelReservationEvent extends RetrofitResponseEvent {

    public CancelReservationEvent(RetrofitError error) {
        super(error);
    }
}
