package com.drabevia.android.sedanmagicpresto;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The host's phone: Robolectric's device has no IMEI (nor ANDROID_ID), which every real device has. */
@Implements(TelephonyManager.class)
public class DeviceTelephonyShadow extends ShadowTelephonyManager {
    @Implementation
    @Override
    protected String getDeviceId() {
        return "356938035643809";
    }
}
