/*
 * Settings screen that starts with SettingsFragment in settings_fragment and swaps in forms when
 * events ask for them. The show-profile and show-change-password events replace the list with a
 * form and push the list onto the back stack. The update-account and change-password result events
 * close the loading dialog and show an alert. The profile form is kept in a field so that a failed
 * update can roll back the edits it made. The action bar's home button acts like back.
 */
package com.drabevia.android.sedanmagicpresto.view.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.event.ChangePasswordEvent;
import com.drabevia.android.sedanmagicpresto.event.ShowSettingsChangePasswordEvent;
import com.drabevia.android.sedanmagicpresto.event.ShowSettingsUpdateProfileEvent;
import com.drabevia.android.sedanmagicpresto.event.UpdateAccountEvent;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.fragment.ChangePasswordFragment;
import com.drabevia.android.sedanmagicpresto.view.fragment.ProfileFragment;
import com.drabevia.android.sedanmagicpresto.view.fragment.SettingsFragment;

/**
 * Hosts the settings list and swaps in the profile or change-password form; back returns to the
 * list. Being authenticated, it returns result 2 when the user signs out here.
 */
public class SettingsActivity extends AuthenticatedActivity {
    /**
     * Set only by the show-profile event; the error path of the UpdateAccountEvent handler relies
     * on it having been set in this instance.
     */
    private ProfileFragment profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // On recreation the fragment manager restores the list itself; adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.settings_fragment, new SettingsFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupActionBar(getString(R.string.title_activity_settings), true);
    }

    public void onEventMainThread(ShowSettingsUpdateProfileEvent event) {
        profileFragment = new ProfileFragment();
        showForm(profileFragment);
    }

    public void onEventMainThread(ShowSettingsChangePasswordEvent event) {
        showForm(new ChangePasswordFragment());
        // ChangePasswordFragment sets no title of its own.
        getActionBar().setTitle(R.string.title_activity_settings_change_password);
    }

    private void showForm(Fragment fragment) {
        // With the back-stack entry, back pops the form and brings the list back instead of
        // leaving the activity.
        getFragmentManager().beginTransaction().replace(R.id.settings_fragment, fragment)
                .addToBackStack(null).commit();
    }

    public void onEventMainThread(UpdateAccountEvent event) {
        dismissServerThinkingDialog();
        if (event.getError() != null) {
            // The fragment edited the current user in place before the call.
            profileFragment.undoUserUpdates();
            // The failure text and the error string are joined by one space.
            displayAlert(getString(R.string.profile_update_failure) + " " + Utils.getErrorString(event.getError()));
        } else {
            displayAlert(getString(R.string.profile_updated));
        }
    }

    public void onEventMainThread(ChangePasswordEvent event) {
        dismissServerThinkingDialog();
        if (event.getError() != null) {
            displayError(event.getError());
        } else {
            displayAlert(getString(R.string.change_password_success));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        setHackModeMenuItemVisibilty(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going through onBackPressed pops an open form back to the list first, and leaves
                // the activity only when the stack is empty.
                onBackPressed();
                return true;
            case R.id.action_server_settings:
                showHackMode();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
