/*
 * Changes the password as a network-requiring job. onRun sends AppState's current user together
 * with the new password through RegistrationClient.updateAccount, then posts a ChangePasswordEvent
 * with the returned error. Because that error is posted rather than thrown, a failed call does not
 * by itself lead shouldReRunOnThrowable to schedule a retry. Unlike AuthenticatedJob subclasses, a
 * 401 here does not trigger a logout.
 */
package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.event.ChangePasswordEvent;
import com.drabevia.android.sedanmagicpresto.network.RegistrationClient;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

/**
 * Sets a new password for this user. This job assumes that the current user's information
 * is up to date in AppState's current user
 */
public class ChangePasswordJob extends BaseJob {

    static final int PRIORITY = 1;

    private String newPassword;

    public ChangePasswordJob(String newPassword) {
        // Omits persist(), so the queue keeps this job in memory only rather than storing it with
        // the new password.
        super(new Params(PRIORITY).requireNetwork());
        this.newPassword = newPassword;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The current user is read when the job runs, not when it is built, so profile changes
        // made in between are included.
        RetrofitError error = RegistrationClient.updateAccount(AppState.getInstance().getCurrentUser(), newPassword);
        ChangePasswordEvent event = new ChangePasswordEvent(error);
        EventBus.getDefault().post(event);
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }

    @Override
    protected void onCancel() {

    }
}
