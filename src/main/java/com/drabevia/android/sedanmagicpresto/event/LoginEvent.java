package com.drabevia.android.sedanmagicpresto.event;

import retrofit.RetrofitError;

/**
 * Triggered when the LoginJob completes
 */
public class LoginEvent extends RetrofitResponseEvent {
    /**
     * LoginJob posts this for every attempt; a null error means success.
     */
    public LoginEvent(RetrofitError error) {
        super(error);
    }
}
