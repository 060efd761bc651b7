package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.event.UpdateAccountEvent;
import com.drabevia.android.sedanmagicpresto.network.RegistrationClient;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

/**
 * Sends the profile of the current user to SMP. This job assumes that the edits are already made
 * on AppState's current user.
 */
public class UpdateAccountJob extends BaseJob {

    static final int PRIORITY = 1;

    public UpdateAccountJob() {
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        RetrofitError error = RegistrationClient.updateAccount(AppState.getInstance().getCurrentUser());
        // Posted for success and failure alike. The error is never thrown, so a failed update is
        // not retried.
        EventBus.getDefault().post(new UpdateAccountEvent(error));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }

    @Override
    protected void onCancel() {

    }
}
