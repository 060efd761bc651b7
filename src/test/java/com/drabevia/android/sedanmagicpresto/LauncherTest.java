/*
 * Checks the launch path without signing in first: the package's launch Intent names RootActivity,
 * which on setup starts RegistrationActivity, whose sign-in button is then present. Each screen is
 * built by hand from the Intent the previous one recorded.
 */
package com.drabevia.android.sedanmagicpresto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drabevia.android.sedanmagicpresto.view.activity.RegistrationActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherShowsSignIn() {
        assertNotNull(SedanMagicPrestoApplication.getInstance());
        // The launch Intent comes from the package manager, so this checks the launcher entry the
        // manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(RootActivity.class.getName(), launch.getComponent().getClassName());
        RootActivity root = Robolectric.buildActivity(RootActivity.class, launch).setup().get();
        // RootActivity only records the next Intent; it is then checked and built by hand.
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        assertNotNull(reg.findViewById(R.id.login_sign_in));
    }
}
