/*
 * Adds only its own type to RetrofitResponseEvent, keeping it separate from sibling response
 * events.
 */
package com.drabevia.android.sedanmagicpresto.event;

import retrofit.RetrofitError;

public class UpdateAccountEvent extends RetrofitResponseEvent {
    public UpdateAccountEvent(RetrofitError error) {
        super(error);
    }
}
