/*
 * Logs in with an email and password as a network-requiring job that is not persisted. onRun
 * passes the credentials to RegistrationClient.login and posts a LoginEvent with the returned
 * error, whether null or not. Because the error is posted rather than thrown, a failed login is
 * reported once instead of being retried.
 */
package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.event.LoginEvent;
import com.drabevia.android.sedanmagicpresto.network.RegistrationClient;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

/**
 * This job logs a user into SMP with the given email and password.
 */
public class LoginJob extends BaseJob {

    static final int PRIORITY = 1;

    /**
     * Package-private fields that hold the credentials for as long as the job object lives.
     */
    String email;
    String password;

    public LoginJob(String email, String password) {
        super(new Params(PRIORITY).requireNetwork());
        this.email = email;
        this.password = password;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        RetrofitError error = RegistrationClient.login(email, password);
        EventBus.getDefault().post(new LoginEvent(error));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return super.shouldReRunOnThrowable(throwable);
    }

    @Override
    protected void onCancel() {

    }
}
