/*
 * Registers the device for push messages as a queued background job. onRun asks the application's
 * GCM instance for a registration ID under the sender ID given at construction, logs it, stores it
 * through AppProperties and only then posts PushTokenReceivedEvent, so subscribers can read the
 * stored token. Every throwable leads to a rerun.
 */
package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.PushTokenReceivedEvent;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;

import de.greenrobot.event.EventBus;

public class RegisterGcmJob extends BaseJob {
    public static final int PRIORITY = 1;
    private static final String TAG = Job.class.getCanonicalName();
    private String senderId;

    public RegisterGcmJob(String senderId) {
        // The job asks the queue to wait for network and to keep it in its persistent store.
        super(new Params(PRIORITY).requireNetwork().persist());
        this.senderId = senderId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String regId = SedanMagicPrestoApplication.getInstance().getGcm().register(senderId);
        SmpLogger.i(TAG, "Device push token: " + regId);
        AppProperties.getInstance().setPushToken(regId);
        EventBus.getDefault().post(new PushTokenReceivedEvent());
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning true means any failure from register asks the queue for another run instead of
        // cancelling.
        return true;
    }
}
