/*
 * Drives the settings screens end to end under Robolectric against the replacement server, using
 * the sign-in, wait and alert helpers inherited from ReplacementTest. Each test signs in, builds
 * MainActivity and picks a menu item through choose. It then builds the activity that the choice
 * started from its intent, since Robolectric does not start it, and clicks into one of its forms.
 * Results are checked three ways: by the alert text, by field errors, and by calling
 * RegistrationClient directly, where a null return means the request was accepted, as the asserts
 * use it.
 */
package com.drabevia.android.sedanmagicpresto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import com.drabevia.android.sedanmagicpresto.model.User;
import com.drabevia.android.sedanmagicpresto.network.RegistrationClient;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.view.activity.MainActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.RegistrationActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.RootActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.SettingsActivity;
import com.drabevia.android.sedanmagicpresto.view.control.EditTextWithDeleteButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** Settings (profile, password) and sign-out, from the main menu against the replacement. */
public class SettingsTest extends ReplacementTest {

    /**
     * Set only by openForm, so every form test calls openForm before field() or any assertion
     * reads it; JUnit makes a new instance for each test, so nothing carries over.
     */
    private SettingsActivity settings;

    private MainActivity main() {
        // Signing in first means MainActivity is set up with a user already signed in.
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void choose(MainActivity main, int item) {
        // A RoboMenu starts empty; onCreateOptionsMenu fills it with the activity's items, and
        // without that findItem would return null.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(item));
    }

    /** Opens settings from the main menu and one of its forms. */
    private void openForm(int button) {
        MainActivity main = main();
        choose(main, R.id.action_settings);
        // The menu choice only records the intent it started; building SettingsActivity from that
        // intent gives it the same extras a real launch would.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(button).performClick();
        // The click's screen change is posted to the main looper; idling commits it, so the form's
        // views exist before field() looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        // The ids name the wrapper control, and the EditText inside it holds the text and the
        // error that the tests read.
        return ((EditTextWithDeleteButton) settings.findViewById(id)).getEditText();
    }

    @Test
    public void updateProfile() throws Exception {
        openForm(R.id.settings_update_profile_button);
        assertEquals(settings.getString(R.string.title_activity_settings_update_profile), settings.getActionBar().getTitle());
        field(R.id.profile_first_name_edittext).setText("Janet");
        field(R.id.profile_email_edittext).setText("janet@example.com");
        settings.findViewById(R.id.profile_submit).performClick();
        // Submitting goes over the network, so the test polls until the result dialog has text
        // instead of reading it at once.
        waitFor(() -> alertMessage() != null);
        assertEquals(settings.getString(R.string.profile_updated), alertMessage());

        // Signed out, the new email signs in on this device
        AppState.getInstance().logout();
        // A null return means this login succeeded, so the server holds the new email with the
        // unchanged password.
        assertNull(RegistrationClient.login("janet@example.com", PASSWORD));
        assertEquals("Janet", AppState.getInstance().getCurrentUser().getFirst_name());

        // The success dialog is dismissed first, before the back step pops the form.
        confirmAlert();
        // Back, as the framework handles it (Robolectric's onBackPressed only finishes)
        settings.getFragmentManager().popBackStackImmediate();
        // The settings screen's own button is back, showing that the form sat on the back stack
        // above it.
        assertNotNull(settings.findViewById(R.id.settings_update_profile_button));
    }

    @Test
    public void refusedUpdateIsUndone() throws Exception {
        User other = new User();
        other.setProvider_id(29);
        other.setProviderCode("TEST0029");
        other.setProvider_account_id("1001");
        other.setProvider_subaccount_id("0");
        other.setProfile_id("P2");
        other.setEmail_address("sam@example.com");
        other.setPassword("sam12345");
        assertNull(RegistrationClient.registerAccount(other));

        openForm(R.id.settings_update_profile_button);
        field(R.id.profile_email_edittext).setText("sam@example.com");
        settings.findViewById(R.id.profile_submit).performClick();
        waitFor(() -> alertMessage() != null);
        // The failure text is the fixed string, then a space, then the reason the server gave.
        assertEquals(settings.getString(R.string.profile_update_failure) + " Email already registered", alertMessage());
        // After the refusal, the signed-in user still has the original email rather than the one
        // typed in the form.
        assertEquals(EMAIL, AppState.getInstance().getCurrentUser().getEmail_address());
    }

    @Test
    public void invalidPhoneNumberIsRefused() {
        openForm(R.id.settings_update_profile_button);
        // Three digits are rejected locally, so the error is set during the click and no waitFor
        // is needed.
        field(R.id.profile_mobile_number_edittext).setText("123");
        settings.findViewById(R.id.profile_submit).performClick();
        assertEquals(settings.getString(R.string.invalid_phone_number), field(R.id.profile_mobile_number_edittext).getError().toString());
    }

    @Test
    public void changePassword() throws Exception {
        openForm(R.id.settings_change_password_button);
        assertEquals(settings.getString(R.string.title_activity_settings_change_password), settings.getActionBar().getTitle());
        field(R.id.change_password_old_edittext).setText(PASSWORD);
        field(R.id.change_password_new_edittext).setText("newpass99");
        field(R.id.change_password_confirm_edittext).setText("newpass99");
        settings.findViewById(R.id.change_password_submit).performClick();
        waitFor(() -> alertMessage() != null);
        assertEquals(settings.getString(R.string.change_password_success), alertMessage());

        // A non-null result means the old password no longer signs in, while the next line shows
        // that the new one does.
        assertNotNull(RegistrationClient.login(EMAIL, PASSWORD));
        assertNull(RegistrationClient.login(EMAIL, "newpass99"));

        // A change waiting for the network keeps the new password off the disk
        field(R.id.change_password_old_edittext).setText("newpass99");
        // The old-password field now holds newpass99, the password the server accepted above, so
        // this second change gets past the old-password check.
        field(R.id.change_password_new_edittext).setText("newpass77");
        field(R.id.change_password_confirm_edittext).setText("newpass77");
        assertFalse(queuedOfflineStores(() -> settings.findViewById(R.id.change_password_submit).performClick(), "newpass77"));
    }

    @Test
    public void changePasswordChecksOldAndConfirmation() {
        openForm(R.id.settings_change_password_button);
        // Only the old field is filled; the wrong value is reported on that field itself.
        field(R.id.change_password_old_edittext).setText("wrong123");
        settings.findViewById(R.id.change_password_submit).performClick();
        assertEquals(settings.getString(R.string.change_password_incorrect), field(R.id.change_password_old_edittext).getError().toString());

        field(R.id.change_password_old_edittext).setText(PASSWORD);
        field(R.id.change_password_new_edittext).setText("newpass99");
        // The confirmation differs by one character, which gives the mismatch error on the confirm
        // field.
        field(R.id.change_password_confirm_edittext).setText("newpass98");
        settings.findViewById(R.id.change_password_submit).performClick();
        assertEquals(settings.getString(R.string.passwords_dont_match), field(R.id.change_password_confirm_edittext).getError().toString());
    }

    @Test
    public void signOut() throws Exception {
        signIn();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The intent RootActivity started is kept, so the logout result can later be handed back
        // to root for this same request.
        Intent mainIntent = shadowOf(root).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();

        choose(main, R.id.action_logout);
        waitFor(() -> alertMessage() != null);
        confirmAlert();
        // Confirming sign-out finishes MainActivity with the logout result code and clears the
        // signed-in state.
        assertTrue(main.isFinishing());
        assertEquals(Constants.RESULT_CODE_LOGOUT, shadowOf(main).getResultCode());
        assertFalse(AppState.getInstance().isUserLoggedIn());

        // Delivers that result to root, as Android would when main finishes; root responds by
        // starting RegistrationActivity.
        shadowOf(root).receiveResult(mainIntent, Constants.RESULT_CODE_LOGOUT, null);
        assertEquals(RegistrationActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }
}
