/*
 * Base class for the Robolectric tests. Before each test it clears static state left from the
 * previous test, starts a ReplacementServer and points the app's server URL and its places and
 * geocode URL properties at that server; after the test it stops the server. Subclasses drive
 * screens and then call waitFor, which pumps the main looper until a job's result appears. The
 * alert helpers read and press the dialog that AlertDialogManager tracks, while signIn and
 * bookRide create account and ride data directly through the app's network clients.
 * queuedOfflineStores opens the job queue's SQLite file to check what a job waiting for the
 * network has written to disk.
 */
package com.drabevia.android.sedanmagicpresto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.dialog.SmpAlertDialog;
import com.drabevia.android.sedanmagicpresto.model.BookingCriterion;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.drabevia.android.sedanmagicpresto.model.User;
import com.drabevia.android.sedanmagicpresto.network.RegistrationClient;
import com.drabevia.android.sedanmagicpresto.network.ReservationClient;
import com.drabevia.android.sedanmagicpresto.util.AlertDialogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.path.android.jobqueue.JobManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import replacement.ReplacementServer;

/**
 * Runs each test against a fresh replacement server, with the app pointed at it the way a run does
 * (the server-URL setting and the Google URL properties).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReplacementTest {
    /**
     * Shared by signIn and by the subclasses' form input, so that typed credentials match the
     * account signIn registers.
     */
    protected static final String EMAIL = "jane@example.com";
    protected static final String PASSWORD = "secret12";

    /**
     * A new server for each test, started in pointAtReplacement and stopped in stopReplacement.
     */
    protected ReplacementServer server;

    @Before
    public void pointAtReplacement() throws Exception {
        // Static singletons outlive each test's Application in Robolectric's sandbox.
        new AppState();
        // Nulling EventBus's default instance lets getDefault create a new bus without old
        // subscribers. Emptying AlertDialogManager's active-dialog collection keeps alertMessage
        // from finding a dialog left by an earlier test.
        reset(EventBus.class, null, "defaultInstance");
        ((Collection<?>) field(AlertDialogManager.class, "activeDialogs").get(AlertDialogManager.getInstance())).clear();

        server = ReplacementServer.start(0);
        // The URLs are read back from the running server, so the app targets this test's instance
        // and not a previous one.
        AppProperties.getInstance().setServerURL(server.url());
        AppProperties.getInstance().setAppProperty("PLACES_API_URL", server.placesUrl());
        AppProperties.getInstance().setAppProperty("GEOCODE_API_URL", server.geocodeUrl());
    }

    @After
    public void stopReplacement() {
        server.stop();
    }

    /** Delivers main-thread work (job events) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with a 20 ms sleep, about 10 seconds in all. Each round idles the
        // main looper first, so events posted from job threads are delivered before the condition
        // is checked.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails instead of returning, so callers can rely on the condition holding after waitFor
        // returns.
        fail("timed out");
    }

    /** Registers this device's account (provider TEST0029) and signs in, as the sign-in screens do. */
    protected static User signIn() {
        // Registers and logs in through the network clients, skipping the screens. Both calls
        // return null on success, and the logged-in user is read back from AppState afterwards.
        User user = new User();
        user.setProvider_id(29);
        user.setProviderCode("TEST0029");
        user.setProvider_account_id("1001");
        user.setProvider_subaccount_id("0");
        user.setProfile_id("P1");
        user.setFirst_name("Jane");
        user.setLast_name("Doe");
        user.setPhone_number("2125551234");
        user.setEmail_address(EMAIL);
        user.setPassword(PASSWORD);
        assertNull(RegistrationClient.registerAccount(user));
        assertNull(RegistrationClient.login(EMAIL, PASSWORD));
        return AppState.getInstance().getCurrentUser();
    }

    /** An address in New York. */
    protected static SmpLocation place(String name, String no, String street, double lat, double lon) {
        // Every place shares the same city, state, zip and country and is typed as an address;
        // only the name, number, street and coordinates differ.
        SmpLocation l = new SmpLocation();
        l.setName(name);
        l.setStreet_no(no);
        l.setStreet_name(street);
        l.setCity("New York");
        l.setState("NY");
        l.setZip_code("10001");
        l.setCountry("USA");
        l.setAddress_type(SmpLocation.ADDRESS_TYPE_ADDRESS);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    private static BookingCriterion criterion(String name, String value) {
        BookingCriterion c = new BookingCriterion();
        c.setBooking_criterion_name(name);
        c.setBooking_criterion_value(value);
        return c;
    }

    /** Books a ride (copies of the places) through the app's client, as the booking flow does; returns its confirmation number. */
    protected static String bookRide(SmpLocation pickup, SmpLocation dropoff) {
        Reservation r = new Reservation();
        // Copies ensure the booked reservation never shares place objects with the caller's
        // constants.
        r.setPickup(copy(pickup));
        r.setDropoff(copy(dropoff));
        r.getBooking_criteria().add(criterion("Cost Center", "CC1"));
        r.getBooking_criteria().add(criterion("Department", "Operations"));
        // createReservation takes no arguments and books the reservation placed in AppState. It is
        // set just before the call and cleared after it, so later screens do not find it.
        AppState.getInstance().setUnbookedReservation(r);
        ReservationClient.ReservationResult result = ReservationClient.createReservation();
        assertNull(result.getError());
        AppState.getInstance().setUnbookedReservation(null);
        return result.getReservation().getVendor_confirmation_no();
    }

    private static SmpLocation copy(SmpLocation l) {
        // Rebuilt through place, so any field outside place's parameters takes place's fixed value
        // rather than the source's value.
        return place(l.getName(), l.getStreet_no(), l.getStreet_name(), l.getLatitude(), l.getLongitude());
    }

    /** The message of the alert on screen, or null when none shows. */
    protected static String alertMessage() {
        SmpAlertDialog dialog = AlertDialogManager.getInstance().getActiveAlertDialog();
        // A dialog that is still tracked but no longer showing also counts as none, so waiting on
        // alertMessage ends only while a message is visible.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Clicks the alert's yes (or OK) button. */
    protected static void confirmAlert() {
        SmpAlertDialog dialog = AlertDialogManager.getInstance().getActiveAlertDialog();
        // Alerts with a select button are confirmed through it, and alerts that have only an OK
        // button fall back to ok_button.
        View yes = dialog.findViewById(R.id.time_dialog_select_button);
        (yes != null ? yes : dialog.findViewById(R.id.ok_button)).performClick();
    }

    /** Takes the network away and runs the step, whose job then waits; whether the job queue's store on the device holds the text. */
    protected static boolean queuedOfflineStores(Runnable step, String text) throws Exception {
        JobManager jobs = SedanMagicPrestoApplication.getInstance().getJobManager();
        // Waits for earlier jobs to drain, so a nonzero count afterwards can only come from the
        // step's job.
        waitFor(() -> jobs.count() == 0);
        // With no active network info the app sees no connection, so the step's job stays in the
        // queue instead of running.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        step.run();
        waitFor(() -> jobs.count() > 0);
        File store = RuntimeEnvironment.getApplication().getDatabasePath("db_default");
        // No database file means nothing was persisted, which counts as the text not being stored.
        if (!store.exists()) {
            return false;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor rows = db.rawQuery("SELECT base_job FROM job_holder", null)) {
            while (rows.moveToNext()) {
                // ISO-8859-1 maps each byte to exactly one char, so an ASCII text such as the
                // password is found wherever it appears in the serialized job bytes.
                if (new String(rows.getBlob(0), StandardCharsets.ISO_8859_1).contains(text)) {
                    return true;
                }
            }
            return false;
        } finally {
            db.close();
        }
    }

    protected static String string(Activity activity, int id) {
        return activity.getString(id);
    }

    /**
     * Reflection helpers for the per-test resets; setAccessible allows private static fields to be
     * read and written.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void reset(Class<?> owner, Object target, String name) throws Exception {
        // A null target means the field is static.
        field(owner, name).set(target, null);
    }
}
