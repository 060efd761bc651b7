/*
 * Activity with two action-bar tabs, sign-in and device registration, whose fragments the tab
 * listener swaps into registration_container. Sign-in, registration and activation-resend results
 * arrive as events handled on the main thread. Each handler first closes the loading dialog, then
 * shows the error or acts on success. Login success sets RESULT_CODE_LOGIN_SUCCESSFUL and
 * finishes. Registration success switches to the sign-in tab and offers to resend the activation
 * email through a background job, whose own event ends in an alert. The selected tab index
 * survives recreation through the saved state.
 */
package com.drabevia.android.sedanmagicpresto.view.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.LoginEvent;
import com.drabevia.android.sedanmagicpresto.event.RegisterAccountEvent;
import com.drabevia.android.sedanmagicpresto.event.ResendActivationEmailEvent;
import com.drabevia.android.sedanmagicpresto.event.ShowLoadingDialogEvent;
import com.drabevia.android.sedanmagicpresto.job.ResendActivationEmailJob;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.view.fragment.LoginFragment;
import com.drabevia.android.sedanmagicpresto.view.fragment.RegisterAccountFragment;

import de.greenrobot.event.EventBus;

/**
 * Sign-in and device registration, one tab each. A successful sign-in returns
 * RESULT_CODE_LOGIN_SUCCESSFUL to RootActivity, which opens the main screen.
 */
public class RegistrationActivity extends BaseFragmentActivity implements ActionBar.TabListener {
    /**
     * Created once per onCreate and reused on every tab switch, so a fragment keeps its instance
     * while the activity lives.
     */
    private LoginFragment loginFragment;
    private RegisterAccountFragment registerAccountFragment;
    /**
     * Kept so the tab callbacks can tell, by equals, which fragment belongs to the tab they
     * receive.
     */
    private ActionBar.Tab signInTab, registerTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        loginFragment = new LoginFragment();
        registerAccountFragment = new RegisterAccountFragment();

        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        signInTab = actionBar.newTab().setText(R.string.registration_sign_in).setTabListener(this);
        registerTab = actionBar.newTab().setText(R.string.registration_register_device).setTabListener(this);
        // The first tab added becomes selected, which calls onTabSelected and shows loginFragment
        // with no extra code.
        actionBar.addTab(signInTab);
        actionBar.addTab(registerTab);

        if (savedInstanceState != null) {
            // Runs after both tabs exist; the index written in onSaveInstanceState is 0 for
            // sign-in and 1 for registration.
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt(Constants.SAVE_STATE_REGISTRATION_TAB_SELECTED));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupActionBar(getString(R.string.title_activity_registration));
    }

    public void onEventMainThread(LoginEvent event) {
        // Dismissing first closes the loading dialog on both the error path and the success path.
        dismissServerThinkingDialog();
        if (event.getError() != null) {
            displayError(event.getError());
        } else {
            setResult(Constants.RESULT_CODE_LOGIN_SUCCESSFUL);
            finish();
        }
    }

    public void onEventMainThread(RegisterAccountEvent event) {
        dismissServerThinkingDialog();
        if (event.getError() != null) {
            displayError(event.getError());
        } else {
            // The account must be activated from the email before signing in.
            getActionBar().selectTab(signInTab);
            // OK carries a null action, and only the resend button runs the Runnable.
            displayYesNoAlert(getString(R.string.registration_check_email), getString(R.string.registration_resend_registration_message),
                    getString(R.string.ok), null, getString(R.string.registration_resend_activiation_email), new Runnable() {
                        @Override
                        public void run() {
                            // The dialog shown here is closed by the ResendActivationEmailEvent
                            // handler when the job reports back.
                            EventBus.getDefault().post(new ShowLoadingDialogEvent());
                            // The job is queued off the main thread; its outcome comes back as
                            // ResendActivationEmailEvent.
                            SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new ResendActivationEmailJob());
                        }
                    });
        }
    }

    public void onEventMainThread(ResendActivationEmailEvent event) {
        dismissServerThinkingDialog();
        if (event.getError() != null) {
            displayError(event.getError());
        } else {
            displayAlert(getString(R.string.registration_check_email));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.registration, menu);
        // Shown once the hidden tap sequence on the sign-in tab turns on debug mode.
        setHackModeMenuItemVisibilty(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_server_settings) {
            showHackMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The action bar commits ft after this callback returns, so it is only filled in here and
        // never committed.
        ft.replace(R.id.registration_container, tab.equals(signInTab) ? loginFragment : registerAccountFragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Removes the outgoing tab's fragment; because the same instance stays in the field, it
        // can be shown again later.
        ft.remove(tab.equals(signInTab) ? loginFragment : registerAccountFragment);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reselect the tab after recreation.
        outState.putInt(Constants.SAVE_STATE_REGISTRATION_TAB_SELECTED, getActionBar().getSelectedNavigationIndex());
    }
}
