/*
 * A RetrofitResponseEvent subclass whose only addition is its distinct type for subscriber
 * matching.
 */
package com.drabevia.android.sedanmagicpresto.event;

import retrofit.RetrofitError;

public class ResendActivationEmailEvent extends RetrofitResponseEvent {
    public ResendActivationEmailEvent(RetrofitError error) {
        super(error);
    }
}
