package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.event.RegisterAccountEvent;
import com.drabevia.android.sedanmagicpresto.network.RegistrationClient;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

/**
 * Registers the current user (set in AppState by the registration form) with SMP.
 */
public class RegisterAccountJob extends BaseJob {

    static final int PRIORITY = 1;

    public RegisterAccountJob() {
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        RetrofitError error = RegistrationClient.registerAccount(AppState.getInstance().getCurrentUser());
        // Posted for success and failure alike. A failed registration is reported rather than
        // thrown, so it is never retried.
        EventBus.getDefault().post(new RegisterAccountEvent(error));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }

    @Override
    protected void onCancel() {

    }
}
