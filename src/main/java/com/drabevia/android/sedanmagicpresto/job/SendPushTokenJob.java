package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.network.RegistrationClient;

import retrofit.RetrofitError;

/**
 * Sends the push notification token of this device to the server for the current user.
 */
public class SendPushTokenJob extends AuthenticatedJob {

    static final int PRIORITY = 1;

    public SendPushTokenJob() {
        // Persisted job that runs only if network is available
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        try {
            RegistrationClient.sendPushToken();
            // Marks the token as sent, so it is not queued again while the app runs.
            SedanMagicPrestoApplication.getInstance().setPushNotificationSent(true);
        } catch (RetrofitError e) {
            // An authentication failure logs the user out and ends the job. Any other error is
            // thrown so BaseJob's rules decide whether to retry.
            if (logoutOnAuthenticationFailure(e)) {
                return;
            }
            throw e;
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }

    @Override
    protected void onCancel() {

    }
}
