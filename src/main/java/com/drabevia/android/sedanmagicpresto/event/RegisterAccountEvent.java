/*
 * Adds nothing but its own type to RetrofitResponseEvent, so EventBus subscribers can match it
 * apart from sibling events.
 */
package com.drabevia.android.sedanmagicpresto.event;

import retrofit.RetrofitError;

public class RegisterAccountEvent extends RetrofitResponseEvent {
    public RegisterAccountEvent(RetrofitError error) {
        super(error);
    }
}
