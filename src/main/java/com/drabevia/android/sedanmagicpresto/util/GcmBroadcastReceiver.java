package com.drabevia.android.sedanmagicpresto.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Set;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a partial wake
 * lock for your app. It passes off the work of processing the GCM message to an {@code IntentService},
 * while ensuring that the device does not go back to sleep in the transition.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Set<String> keys = extras.keySet();
        for (String key : keys) {
            // getStringExtra yields null for extras that are not strings, so such values are
            // logged as "null".
            SmpLogger.v(GcmBroadcastReceiver.class.getCanonicalName(), "Key: " + key + " Value: " + intent.getStringExtra(key));
        }
        // Passes the same intent on to GcmIntentService in this app's package.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        // Marks the ordered broadcast as handled successfully.
        setResultCode(Activity.RESULT_OK);
    }
}
