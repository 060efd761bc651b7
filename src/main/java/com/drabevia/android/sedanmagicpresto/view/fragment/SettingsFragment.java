/*
 * Settings screen with two buttons, one to update the profile and one to change the password. Each
 * click only posts an event on the default EventBus. Whatever subscribes to
 * ShowSettingsUpdateProfileEvent or ShowSettingsChangePasswordEvent decides which screen appears.
 * The action bar title is set to the settings title on every resume.
 */
package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.event.ShowSettingsChangePasswordEvent;
import com.drabevia.android.sedanmagicpresto.event.ShowSettingsUpdateProfileEvent;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;

import de.greenrobot.event.EventBus;

/**
 * Master settings fragment to house the applications settingable options
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private ButtonPlus updateProfile;
    private ButtonPlus changePassword;

    /**
     * Creates a new view for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The super call's return value is unused; the view returned is the inflated
        // fragment_settings layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View viewRoot = inflater.inflate(R.layout.fragment_settings, container, false);

        updateProfile = (ButtonPlus)viewRoot.findViewById(R.id.settings_update_profile_button);
        updateProfile.setOnClickListener(this);

        changePassword = (ButtonPlus)viewRoot.findViewById(R.id.settings_change_password_button);
        changePassword.setOnClickListener(this);

        return viewRoot;
    }

    /**
     * Handles a resume event
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume so the title is restored whenever this fragment comes back to the
        // front.
        getActivity().getActionBar().setTitle(R.string.title_activity_settings);
    }

    @Override
    public void onClick(View v) {

        // Only the two buttons register this listener; any other id falls through and does
        // nothing.
        switch (v.getId()) {

            case R.id.settings_update_profile_button:
                EventBus.getDefault().post(new ShowSettingsUpdateProfileEvent());
                break;

            case R.id.settings_change_password_button:
                EventBus.getDefault().post(new ShowSettingsChangePasswordEvent());
                break;

        }

    }
}
