// Stand-in for Splunk Mint crash reporting (a service, not available here): logs through android.util.Log.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "Session started for " + context.getPackageName());
    }

    public static void logEvent(String event) {
        Log.i(TAG, "Event: " + event);
    }
}
