package com.drabevia.android.sedanmagicpresto.util;

import android.app.ActionBar;
import android.view.View;

import com.drabevia.android.sedanmagicpresto.view.activity.BaseFragmentActivity;

/**
 * Helper class responsible for setting properties of the Action Bar
 */
public class ActionBarHelper {

    private static final String TAG = ActionBarHelper.class.getCanonicalName();

    View v;
    private BaseFragmentActivity activity;

    public ActionBarHelper(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets up the action bar with the given title and
     * shows the up button.
     *
     * @param title the action bar title text
     */
    public void setupActionBar(String title) {
        // getActionBar returns null when the activity's theme has no action bar. In that case a
        // warning is logged and nothing else changes.
        ActionBar actionBar = this.activity.getActionBar();
        if (actionBar == null) {
            SmpLogger.w(TAG, "Attempting to setup action bar on activity with null actionbar!");
        } else {
            // Shows the up arrow and hides both the built-in title and any custom view.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle(title);
        }
    }

    /**
     * Sets up the action bar with the given title and
     * shows the custom view; the home settings are left as they are.
     *
     * @param title the action bar title text
     */
    public void setupActionBarNoHome(String title) {
        ActionBar actionBar = this.activity.getActionBar();
        if (actionBar == null) {
            SmpLogger.w(TAG, "Attempting to setup action bar on activity with null actionbar!");
        } else {
            // Unlike setupActionBar, this shows the custom view instead of hiding it.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle(title);
        }
    }
}
