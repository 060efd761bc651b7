/*
 * Drives RegistrationActivity in Robolectric through its sign-in tab (index 0) and its
 * registration tab (index 1). The helpers type into the inner EditText of each
 * EditTextWithDeleteButton and click the submit buttons. Server calls finish asynchronously, so
 * most tests poll with the inherited waitFor until an alert shows or the activity finishes, then
 * read or press that alert through the base class helpers. Each test starts from the fresh server
 * and reset singletons that the base class prepares, and some tests call signIn first so that the
 * device's account already exists.
 */
package com.drabevia.android.sedanmagicpresto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.view.activity.HackModeActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.RegistrationActivity;
import com.drabevia.android.sedanmagicpresto.view.control.EditTextWithDeleteButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** Sign-in and registration jobs, through RegistrationActivity's tabs against the replacement. */
public class RegistrationTest extends ReplacementTest {

    /**
     * Set by open and read by field and by every form helper, so open must run before any of them.
     */
    private RegistrationActivity activity;

    /**
     * Builds and starts the activity, then switches the action bar to the given tab. Idling the
     * main looper afterwards lets the tab's views attach before findViewById looks for them.
     */
    private RegistrationActivity open(int tab) {
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        activity.getActionBar().setSelectedNavigationItem(tab);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each form field is an EditTextWithDeleteButton wrapper, and its text and error live on the
     * inner EditText. The cast fails if the id names a plain view.
     */
    private EditText field(int id) {
        return ((EditTextWithDeleteButton) activity.findViewById(id)).getEditText();
    }

    /**
     * Uses account number 1001, the same account that the base class's signIn registers.
     */
    private void fillRegistration(String email, String password, String confirmation) {
        fillRegistration("1001", email, password, confirmation);
    }

    /**
     * Fills every field with fixed provider, profile, name and phone values and submits. A form
     * that fails validation puts its error on a field at once; a valid form starts a server call
     * whose outcome arrives later as an alert.
     */
    private void fillRegistration(String account, String email, String password, String confirmation) {
        field(R.id.registration_provider_code_edittext).setText("TEST0029");
        field(R.id.registration_account_number_edittext).setText(account);
        field(R.id.registration_profile_id_edittext).setText("P1");
        field(R.id.registration_first_name_edittext).setText("Jane");
        field(R.id.registration_last_name_edittext).setText("Doe");
        field(R.id.registration_mobile_number_edittext).setText("2125551234");
        field(R.id.registration_email_edittext).setText(email);
        field(R.id.registration_password_edittext).setText(password);
        field(R.id.registration_confirm_password_edittext).setText(confirmation);
        activity.findViewById(R.id.registration_submit).performClick();
    }

    /**
     * Counterpart of fillRegistration for the sign-in tab. The result comes later, either as an
     * alert or as the activity finishing.
     */
    private void signInWith(String email, String password) {
        field(R.id.login_email_edittext).setText(email);
        field(R.id.login_password_edittext).setText(password);
        activity.findViewById(R.id.login_sign_in).performClick();
    }

    @Test
    public void registerThenSignIn() throws Exception {
        open(1);
        fillRegistration(EMAIL, PASSWORD, PASSWORD);
        waitFor(() -> alertMessage() != null);
        // After a successful registration the screen shows the resend prompt and has already
        // switched back to the sign-in tab.
        assertEquals(activity.getString(R.string.registration_resend_registration_message), alertMessage());
        assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
        confirmAlert();

        // A second account registered in a row sends its own password, not the first one's
        activity.getActionBar().setSelectedNavigationItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        fillRegistration("4410", "raj@example.com", "orchid77", "orchid77");
        waitFor(() -> alertMessage() != null);
        confirmAlert();

        signInWith("raj@example.com", "orchid77");
        // A successful sign-in finishes the activity with the login-successful result code and
        // leaves AppState reporting a logged-in user.
        waitFor(() -> activity.isFinishing());
        assertEquals(Constants.RESULT_CODE_LOGIN_SUCCESSFUL, shadowOf(activity).getResultCode());
        assertTrue(AppState.getInstance().isUserLoggedIn());
    }

    @Test
    public void signInWaitingForNetworkKeepsPasswordOffTheDisk() throws Exception {
        // Signs in once through the clients so the device is known, then repeats the sign-in from
        // the screen with the network removed. The job left waiting must not have the password in
        // its stored bytes.
        signIn();
        open(0);
        assertFalse(queuedOfflineStores(() -> signInWith(EMAIL, PASSWORD), PASSWORD));
    }

    @Test
    public void resendActivationEmail() throws Exception {
        open(1);
        fillRegistration(EMAIL, PASSWORD, PASSWORD);
        waitFor(() -> alertMessage() != null);
        // The alert's no button asks for the activation email again, and a check-email alert then
        // replaces the first one.
        com.drabevia.android.sedanmagicpresto.util.AlertDialogManager.getInstance().getActiveAlertDialog()
                .findViewById(R.id.no_button).performClick();
        waitFor(() -> activity.getString(R.string.registration_check_email).equals(alertMessage()));
    }

    @Test
    public void formChecksEmailAndPasswords() {
        open(1);
        // An address without an @ is refused on the field itself before any request is made, so no
        // waitFor is needed.
        fillRegistration("jane.example.com", PASSWORD, PASSWORD);
        assertEquals(activity.getString(R.string.invalid_email_short), field(R.id.registration_email_edittext).getError().toString());
        // The email is now valid but the confirmation differs, so the error appears on the
        // confirm-password field instead.
        fillRegistration(EMAIL, PASSWORD, "other123");
        assertEquals(activity.getString(R.string.passwords_dont_match), field(R.id.registration_confirm_password_edittext).getError().toString());
    }

    @Test
    public void unknownDeviceIsRefused() throws Exception {
        // No signIn has run, so the server has no registration for this device and refuses; the
        // screen stays open.
        open(0);
        signInWith(EMAIL, PASSWORD);
        waitFor(() -> alertMessage() != null);
        assertTrue(alertMessage().startsWith("This device is not registered"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPasswordGetsServersRefusal() throws Exception {
        signIn();
        // Registered and then logged out, so the device is known and only the wrong password
        // causes the refusal.
        AppState.getInstance().logout();
        open(0);
        signInWith(EMAIL, "wrong123");
        waitFor(() -> alertMessage() != null);
        assertEquals("Invalid email or password", alertMessage());
        assertFalse(AppState.getInstance().isUserLoggedIn());
    }

    @Test
    public void forgotPasswordOpensBrowser() {
        open(0);
        activity.findViewById(R.id.login_forgot_password).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // With the server settings unchanged, the link is the production forgot-password address
        // from resources.
        assertEquals(activity.getString(R.string.forgot_password_prod), browser.getDataString());
    }

    @Test
    public void hiddenServerSettings() {
        open(0);
        // A fresh RoboMenu is needed each time, because item visibility is decided while
        // onCreateOptionsMenu fills the menu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_server_settings).isVisible());
        // Each L clicks the left hidden button and each R the right one. Pressing this sequence
        // must turn on debug mode, which then shows the server-settings item.
        for (char tap : "LRLLRRLRR".toCharArray()) {
            activity.findViewById(tap == 'L' ? R.id.left_hackmode_button : R.id.right_hackmode_button).performClick();
        }
        assertTrue(AppProperties.getInstance().getDebugMode());
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_server_settings).isVisible());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_server_settings));
        // Robolectric only records the launch, so the test builds HackModeActivity itself from the
        // recorded intent.
        Intent hackIntent = shadowOf(activity).getNextStartedActivity();
        HackModeActivity hack = Robolectric.buildActivity(HackModeActivity.class, hackIntent).setup().get();
        ((EditTextWithDeleteButton) hack.findViewById(R.id.hack_mode_url_edittext)).getEditText().setText("http://127.0.0.1:9/api");
        // Submitting stores the typed URL as the server URL and ends the screen with the logout
        // result code.
        hack.findViewById(R.id.hack_mode_submit).performClick();
        assertEquals("http://127.0.0.1:9/api", AppProperties.getInstance().getServerURL());
        assertEquals(Constants.RESULT_CODE_LOGOUT, shadowOf(hack).getResultCode());
    }
}
