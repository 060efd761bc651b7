/*
 * Asks the server to resend the activation email for the current user as a persisted job that
 * needs network. It then posts ResendActivationEmailEvent carrying whatever RetrofitError the
 * client returned, so the outcome reaches subscribers as an event.
 */
package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.event.ResendActivationEmailEvent;
import com.drabevia.android.sedanmagicpresto.network.RegistrationClient;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class ResendActivationEmailJob extends BaseJob {
    static final int PRIORITY = 1;

    public ResendActivationEmailJob() {
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The current user is read when the job runs, not when it is queued.
        RetrofitError error = RegistrationClient.resendActivationEmail(AppState.getInstance().getCurrentUser());
        ResendActivationEmailEvent event = new ResendActivationEmailEvent(error);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }
}
