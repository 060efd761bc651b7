/*
 * Wraps the error from RegistrationClient.updateAccount; ChangePasswordJob posts it even for a
 * 401, since that job skips the logout check.
 */
package com.drabevia.android.sedanmagicpresto.event;

import retrofit.RetrofitError;

/**
 * Denotes completion of ChangePasswordJob
 */
public class ChangePasswordEvent extends RetrofitResponseEvent {
    public ChangePasswordEvent(RetrofitError error) {
        super(error);
    }
}
