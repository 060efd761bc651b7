/*
 * Adds logout and push-token handling to the base activity, reacting to events delivered on the
 * main thread. A logout clears the session and ends this activity with the logout result code.
 * BaseFragmentActivity.onActivityResult passes that code on, so each waiting caller built on it
 * also finishes.
 */
package com.drabevia.android.sedanmagicpresto.view.activity;

import android.view.View;

import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.LogoutEvent;
import com.drabevia.android.sedanmagicpresto.event.PushTokenReceivedEvent;
import com.drabevia.android.sedanmagicpresto.job.SendPushTokenJob;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.util.Utils;

public class AuthenticatedActivity extends BaseFragmentActivity {

    /**
     * The loading dialog is closed first so it does not sit over the confirmation prompt or linger
     * while the activity finishes.
     */
    public void onEventMainThread(LogoutEvent e) {
        dismissServerThinkingDialog();
        // If currentUser is null, from logout, just ignore event.
        if (AppState.getInstance().getCurrentUser() != null) {

            if (e.isShowLogoutDialog()) {
                // Logout waits until the user taps yes. No listener is given for no, so declining
                // leaves the session as it is.
                View.OnClickListener yesOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppState.getInstance().logout();
                        AuthenticatedActivity.this.setResult(Constants.RESULT_CODE_LOGOUT);
                        AuthenticatedActivity.this.finish();
                    }
                };

                displayYesNoAlert(getString(R.string.logout_confirmation), null, yesOnClickListener, null);

            } else {
                // Without a prompt the same steps run at once, in the same order: clear the
                // session, set the logout result, then finish.
                AppState.getInstance().logout();
                setResult(Constants.RESULT_CODE_LOGOUT);
                finish();
            }
        }
    }

    public void onEventMainThread(PushTokenReceivedEvent e) {
        sendPushTokenToServer();
    }

    /**
     * The upload is queued only when a token exists and the application does not report it as
     * already sent.
     */
    protected void sendPushTokenToServer() {
        if (!Utils.isEmpty(AppProperties.getInstance().getPushToken()) && !SedanMagicPrestoApplication.getInstance()
            .isPushNotificationSent()) {
            SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new SendPushTokenJob());
        }
    }
}
