/*
 * Polls vehicle positions for one ride: each handled intent loops, queuing a VehiclePositionJob
 * for the intent's confirmation number every REFRESH_MS until setEnabled(false) clears the shared
 * flag. IntentService handles intents one at a time, so later intents wait until the running loop
 * ends.
 */
package com.drabevia.android.sedanmagicpresto.service;

import static com.drabevia.android.sedanmagicpresto.util.Constants.INTENT_EXTRA_VENDOR_CONFIRMATION_NUMBER;

import android.app.IntentService;
import android.content.Intent;

import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.job.VehiclePositionJob;

public class VehiclePositionService extends IntentService {
    private static long REFRESH_MS = 10000;
    /**
     * Volatile, so a write from the caller's thread reaches the worker loop; a stop is noticed
     * only after the current sleep ends, up to ten seconds later.
     */
    private static volatile boolean enabled = false;

    public VehiclePositionService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent must carry extras; when it has none, getExtras() returns null and this line
        // throws.
        final String vendorConfirmationNumber = intent.getExtras().getString(INTENT_EXTRA_VENDOR_CONFIRMATION_NUMBER);
        // The starter enables polling, so a stop that comes before this intent is handled holds.

        while(enabled) {
            SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new VehiclePositionJob(vendorConfirmationNumber));
            try {
                Thread.sleep(REFRESH_MS);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        VehiclePositionService.enabled = enabled;
    }
}
