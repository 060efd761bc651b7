/*
 * Exercises MainActivity's tabs and the reservation model and persistence classes against the
 * replacement server. Each screen test first signs in and books rides through the base class, adds
 * status messages on the server, and then opens MainActivity. Opening the screen triggers a
 * ride-history fetch whose RideHistoryEvent is counted by HistoryEvents, so openMain and refresh
 * can wait for the fetch to finish. Rows are found by building every adapter view and matching its
 * confirmation-number text, and the options menu is filled into a RoboMenu so its items can be
 * clicked. The last tests call ReservationTable, Reservation, StatusMessage and the database
 * helper directly, without any screen.
 */
package com.drabevia.android.sedanmagicpresto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.event.RideHistoryEvent;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.drabevia.android.sedanmagicpresto.model.StatusMessage;
import com.drabevia.android.sedanmagicpresto.network.ReservationClient;
import com.drabevia.android.sedanmagicpresto.persistence.DatabaseHelper;
import com.drabevia.android.sedanmagicpresto.persistence.ReservationTable;
import com.drabevia.android.sedanmagicpresto.view.activity.ConfirmReservationActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.EditReservationActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import de.greenrobot.event.EventBus;

/** Reservations tab, its filter, refresh, info, edit and cancel, and the past-rides tab, against the replacement. */
public class ReservationsTest extends ReplacementTest {

    /**
     * Two fixed places reused as pickups and dropoffs; their displayString is the text that rows
     * and booking buttons are expected to show.
     */
    private static final SmpLocation EMPIRE = place("Empire State Building", "350", "5th Avenue", 40.748441, -73.985664);
    private static final SmpLocation CENTRAL = place("Grand Central Terminal", "89", "East 42nd Street", 40.752726, -73.977229);

    /** Counts the ride-history fetches the main screen has been told of. */
    public static class HistoryEvents {
        int count;

        public void onEventMainThread(RideHistoryEvent event) {
            count++;
        }
    }

    /**
     * One counter per test instance. The base class resets the default bus before each test, so
     * registrations from earlier tests do not carry over.
     */
    private final HistoryEvents history = new HistoryEvents();
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private Menu menu;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen and waits for the history fetch it starts. */
    private void openMain() throws Exception {
        // The subscriber is registered before the activity is built, so the event from the first
        // fetch cannot be missed.
        EventBus.getDefault().register(history);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        waitFor(() -> history.count > 0);
    }

    private void openReservations() throws Exception {
        openMain();
        // The reservations tab is the last tab, and its index depends on whether the past-rides
        // tab is present (two or three tabs).
        main.getActionBar().setSelectedNavigationItem(main.getActionBar().getTabCount() - 1);
        idle();
        menu = new RoboMenu(main);
        // onCreatePanelMenu fills the RoboMenu the way the framework would, which makes the
        // refresh and filter items clickable.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.reservation_list);
    }

    /** The row the list shows for this confirmation number, or null. */
    private View row(String conf) {
        // Builds each row afresh with getView(i, null, list), so the rows reflect the adapter's
        // current data, and returns the first one whose confirmation text matches.
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (conf.equals(text(row, R.id.reservation_row_vendor_conf_no))) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void refresh() throws Exception {
        // The count is captured before the click so that waitFor ends only on a new fetch, not on
        // the one started by opening the screen.
        int before = history.count;
        ((RoboMenuItem) menu.findItem(R.id.action_refresh)).click();
        waitFor(() -> history.count > before);
    }

    /** Sets the filter dialog's boxes (sorted: Active, Canceled, Completed) and presses OK. */
    private void filter(boolean active, boolean canceled, boolean completed) {
        ((RoboMenuItem) menu.findItem(R.id.action_filter)).click();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each click toggles an item, so only the items whose checked state differs are clicked.
        // For example, if only Active is checked, asking for (false, true, true) clicks all three
        // items.
        boolean[] wanted = {active, canceled, completed};
        for (int i = 0; i < wanted.length; i++) {
            if (dialog.getListView().isItemChecked(i) != wanted[i]) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listShowsRidesWithStatus() throws Exception {
        signIn();
        String waiting = bookRide(EMPIRE, CENTRAL);
        String enroute = bookRide(CENTRAL, EMPIRE);
        // The ride without status messages must show no status line. The Enroute ride must show
        // its label followed by " @ " and the rest of the line.
        server.addStatusMessage(enroute, "Enroute", "Black sedan, 5 minutes away");
        openReservations();

        assertEquals(2, list().getAdapter().getCount());
        View row = row(waiting);
        assertEquals(EMPIRE.displayString(), text(row, R.id.reservation_row_pickup));
        assertEquals(CENTRAL.displayString(), text(row, R.id.reservation_row_dropoff));
        assertFalse(shows(row, R.id.reservation_row_current_status));
        assertTrue(text(row(enroute), R.id.reservation_row_current_status).startsWith(main.getString(R.string.ride_enroute) + " @ "));
    }

    @Test
    public void infoShowsCurrentStatusMessage() throws Exception {
        signIn();
        String conf = bookRide(EMPIRE, CENTRAL);
        server.addStatusMessage(conf, "Enroute", "Black sedan, 5 minutes away");
        // With two messages on the ride, the info alert must show the text of the later one.
        server.addStatusMessage(conf, "On-Scene", "Your driver is at the door");
        openReservations();
        row(conf).findViewById(R.id.reservation_row_info).performClick();
        assertEquals("Your driver is at the door", alertMessage());
    }

    @Test
    public void refreshFetchesRides() throws Exception {
        signIn();
        String conf = bookRide(EMPIRE, CENTRAL);
        openReservations();
        assertFalse(shows(row(conf), R.id.reservation_row_current_status));
        // The message is added after the screen opened, so only the refresh fetch can bring it to
        // the row.
        server.addStatusMessage(conf, "Enroute", "On the way");
        refresh();
        assertTrue(text(row(conf), R.id.reservation_row_current_status).startsWith(main.getString(R.string.ride_enroute)));
    }

    @Test
    public void filterHidesAndShowsRidesByStatus() throws Exception {
        signIn();
        String active = bookRide(EMPIRE, CENTRAL);
        String done = bookRide(CENTRAL, EMPIRE);
        String dropped = bookRide(EMPIRE, EMPIRE);
        server.addStatusMessage(done, "Unload", "Thank you");
        server.addStatusMessage(dropped, "VendorCancel", "No car available");
        openReservations();
        // The default filter lists only the active ride; the Unload ride counts as completed and
        // the VendorCancel ride as canceled.
        assertEquals(1, list().getAdapter().getCount());
        assertNotNull(row(active));

        // Unchecking Active and checking the other two reverses the list: the two finished rides
        // appear and the active one is gone.
        filter(false, true, true);
        assertEquals(2, list().getAdapter().getCount());
        assertNull(row(active));
        assertEquals(main.getString(R.string.ride_unload), text(row(done), R.id.reservation_row_current_status).split(" @ ")[0]);
        assertEquals(main.getString(R.string.ride_vendor_cancelled), text(row(dropped), R.id.reservation_row_current_status).split(" @ ")[0]);
    }

    @Test
    public void editAndCancelOfferedByStatus() throws Exception {
        signIn();
        String waiting = bookRide(EMPIRE, CENTRAL);
        String arrived = bookRide(CENTRAL, EMPIRE);
        String done = bookRide(EMPIRE, EMPIRE);
        String cancelled = bookRide(CENTRAL, CENTRAL);
        server.addStatusMessage(arrived, "On-Scene", "At the door");
        server.addStatusMessage(done, "Unload", "Thank you");
        // Cancelled through the client before the screen opens, so this ride is already stored as
        // cancelled.
        assertNull(ReservationClient.cancelReservation(AppState.getInstance().getReservationHistory().findRide(cancelled)));
        openReservations();
        filter(true, true, true);

        // A waiting ride may be edited and cancelled, an On-Scene ride only edited, and completed
        // or cancelled rides neither.
        assertTrue(shows(row(waiting), R.id.reservation_row_edit));
        assertTrue(shows(row(waiting), R.id.reservation_row_delete));
        assertTrue(shows(row(arrived), R.id.reservation_row_edit));
        assertFalse(shows(row(arrived), R.id.reservation_row_delete));
        for (String conf : new String[]{done, cancelled}) {
            assertFalse(shows(row(conf), R.id.reservation_row_edit));
            assertFalse(shows(row(conf), R.id.reservation_row_delete));
        }
    }

    @Test
    public void cancelShowsRideAsCancelled() throws Exception {
        signIn();
        String conf = bookRide(EMPIRE, CENTRAL);
        openReservations();
        // Canceled stays checked, otherwise the ride would leave the list once it is cancelled.
        filter(true, true, false);
        row(conf).findViewById(R.id.reservation_row_delete).performClick();
        assertTrue(alertMessage().startsWith("Cancel ride " + conf));
        confirmAlert();
        // The row shows a status only after the cancel result is back, which marks the end of the
        // job.
        waitFor(() -> text(row(conf), R.id.reservation_row_current_status).length() > 0);

        assertEquals(1, list().getAdapter().getCount());
        assertEquals(main.getString(R.string.ride_user_cancelled), text(row(conf), R.id.reservation_row_current_status).split(" @ ")[0]);
        assertFalse(shows(row(conf), R.id.reservation_row_delete));
        assertTrue(AppState.getInstance().getReservationHistory().findRide(conf).isCancelled());
    }

    @Test
    public void cancelStoresTheServersCopyUnderTheRide() throws Exception {
        signIn();
        String conf = bookRide(EMPIRE, CENTRAL);
        server.addStatusMessage(conf, "Enroute", "On the way");
        // After the cancel, the copy read back from the database must be cancelled and still carry
        // the Enroute message that the server held.
        assertNull(ReservationClient.cancelReservation(AppState.getInstance().getReservationHistory().findRide(conf)));
        Reservation stored = stored(conf);
        assertTrue(stored.isCancelled());
        assertEquals("Enroute", stored.getStatus_messages().get(0).getStatus_message_type());
    }

    @Test
    public void refusedCancelIsShown() throws Exception {
        signIn();
        String conf = bookRide(EMPIRE, CENTRAL);
        openReservations();
        // The message is added after the list loaded, so the row still offers cancel but the
        // server refuses it. The alert then shows the failure text followed by the server's
        // reason.
        server.addStatusMessage(conf, "On-Scene", "At the door");
        row(conf).findViewById(R.id.reservation_row_delete).performClick();
        confirmAlert();
        waitFor(() -> alertMessage() != null && alertMessage().startsWith(main.getString(R.string.cancel_reservation_ride_failure)));
        assertEquals(main.getString(R.string.cancel_reservation_ride_failure) + " Ride can no longer be cancelled", alertMessage());
        assertFalse(AppState.getInstance().getReservationHistory().findRide(conf).isCancelled());
    }

    @Test
    public void editReplacesStoredRide() throws Exception {
        signIn();
        String conf = bookRide(EMPIRE, CENTRAL);
        openReservations();
        row(conf).findViewById(R.id.reservation_row_edit).performClick();
        Intent editIntent = shadowOf(main).getNextStartedActivity();
        // Main is paused the way it would be while covered by the edit screen.
        mainController.pause();

        ActivityController<EditReservationActivity> editController = Robolectric.buildActivity(EditReservationActivity.class, editIntent).setup();
        // Turned, the screen keeps one form
        editController.recreate();
        EditReservationActivity edit = editController.get();
        assertEquals(1, edit.getFragmentManager().getFragments().size());
        // Swapping pickup and dropoff is the change sent to the server, and it is checked on the
        // row at the end.
        edit.findViewById(R.id.book_ride_swap_pickup_dropoff).performClick();
        edit.findViewById(R.id.book_ride_continue).performClick();
        Intent confirmIntent = shadowOf(edit).getNextStartedActivity();
        editController.pause();

        ConfirmReservationActivity confirm = Robolectric.buildActivity(ConfirmReservationActivity.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.confirm_reservation_send_reservation).performClick();
        waitFor(() -> main.getString(R.string.main_update_reservation_successful).equals(alertMessage()));
        confirmAlert();

        // Results reach each paused screen before it would resume; the edit screen passes 6 on and closes.
        shadowOf(edit).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), null);
        assertTrue(edit.isFinishing());
        main.getActionBar().setSelectedNavigationItem(0);
        idle();
        shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        idle();
        mainController.resume();
        idle();

        // Once the results arrive, main is back on the reservations tab and lists the updated ride
        // in place of the old one, still as a single row.
        assertEquals(main.getActionBar().getTabCount() - 1, main.getActionBar().getSelectedNavigationIndex());
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(CENTRAL.displayString(), text(row(conf), R.id.reservation_row_pickup));
        assertEquals(EMPIRE.displayString(), text(row(conf), R.id.reservation_row_dropoff));
    }

    @Test
    public void pastRideFillsNewBooking() throws Exception {
        signIn();
        bookRide(EMPIRE, CENTRAL);
        // Two rides over the same route must produce a single entry in the past-rides list.
        bookRide(EMPIRE, CENTRAL);
        openMain();
        assertEquals(3, main.getActionBar().getTabCount());
        main.getActionBar().setSelectedNavigationItem(1);
        idle();
        ListView list = (ListView) main.findViewById(R.id.previous_reservation_list);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking a past ride returns to the booking tab with its pickup and dropoff filled in.
        list.getAdapter().getView(0, null, list).performClick();
        idle();

        assertEquals(0, main.getActionBar().getSelectedNavigationIndex());
        assertEquals(EMPIRE.displayString(), ((TextView) main.findViewById(R.id.book_ride_pickup_address_button)).getText().toString());
        assertEquals(CENTRAL.displayString(), ((TextView) main.findViewById(R.id.book_ride_dropoff_address_button)).getText().toString());
    }

    @Test
    public void pastRidesTabOnlyWithHistory() throws Exception {
        signIn();
        openMain();
        // No rides have been booked yet, so only two tabs exist.
        assertEquals(2, main.getActionBar().getTabCount());
        // Turned on the reservations tab, the screen stays on it
        main.getActionBar().setSelectedNavigationItem(1);
        idle();
        mainController.recreate();
        main = mainController.get();
        assertEquals(main.getString(R.string.main_reservations_tab), main.getActionBar().getSelectedTab().getText());
        bookRide(EMPIRE, CENTRAL);
        // Pausing and resuming must rebuild the tabs from the history, which is no longer empty,
        // adding the past-rides tab at index 1.
        mainController.pause().resume();
        assertEquals(3, main.getActionBar().getTabCount());
        assertEquals(main.getString(R.string.main_book_past_ride_tab), main.getActionBar().getTabAt(1).getText());
    }

    @Test
    public void storedRidesSurviveRestart() throws Exception {
        signIn();
        String conf = bookRide(EMPIRE, CENTRAL);
        // A new start reads the signed-in user back from the database
        new AppState();
        AppState.getInstance().loadRideHistory();
        assertNotNull(AppState.getInstance().getReservationHistory().findRide(conf));
    }

    private static DatabaseHelper db() {
        return SedanMagicPrestoApplication.getInstance().getDatabaseHelper();
    }

    /** The ride as the database lists it on a new start, or null. */
    private static Reservation stored(String conf) {
        // Creates a new AppState and reloads the history, so the ride is read from the database
        // instead of memory. As a side effect, the test's AppState is replaced.
        new AppState();
        AppState.getInstance().loadRideHistory();
        return AppState.getInstance().getReservationHistory().findRide(conf);
    }

    @Test
    public void ridesAtAStoredAddressWithOtherCoordinatesStayListed() throws Exception {
        signIn();
        String first = bookRide(EMPIRE, CENTRAL);
        // The same address with slightly different coordinates; this ride must still be found
        // after a reload.
        String second = bookRide(place("Empire State Building", "350", "5th Avenue", 40.7486, -73.9855), CENTRAL);
        assertNotNull(stored(second));

        // Saved again after its pickup pin moved: the place read back carries its stored key
        Reservation ride = stored(first);
        ride.getPickup().setLatitude(40.7483);
        // Updating the ride after its pickup coordinates change must not drop it from the reloaded
        // history.
        db().updateReservation(ride);
        assertNotNull(stored(first));
    }

    @Test
    public void rideToPlaceWithoutAddressTypeSaves() throws Exception {
        signIn();
        Reservation ride = AppState.getInstance().getReservationHistory().findRide(bookRide(EMPIRE, CENTRAL));
        SmpLocation penn = place("Penn Station", "7", "8th Avenue", 40.750568, -73.993519);
        // A null address type must not stop the update, and the assertion expects a result of 1.
        penn.setAddress_type(null);
        ride.setDropoff(penn);
        assertEquals(1, db().updateReservation(ride));
    }

    @Test
    public void rowOfRideWithoutPickupLeavesPickupOut() {
        Reservation ride = new Reservation();
        ride.setDropoff(CENTRAL);
        // Without a pickup, the content values leave out the pickup_id key entirely.
        assertFalse(ReservationTable.getContentValues(ride).containsKey("pickup_id"));
    }

    @Test
    public void emptyCancelTimeIsNotCancelled() {
        Reservation ride = new Reservation();
        // An empty cancel timestamp counts as not cancelled: the ride stays cancelable and shows
        // no status text.
        ride.setCancelled_timestamp("");
        assertTrue(ride.isCancelable());
        assertEquals("", ride.getCurrentStatusDisplayString());
    }

    @Test
    public void statusMessagesEqualButForTextHashAlike() {
        StatusMessage onTheWay = new StatusMessage(), sedan = new StatusMessage();
        for (StatusMessage sm : new StatusMessage[]{onTheWay, sedan}) {
            sm.setStatus_message_type("Enroute");
            sm.setMessage_datetime("2024-05-01T10:00:00-0400");
        }
        onTheWay.setMessage("On the way");
        sedan.setMessage("Black sedan, 5 minutes away");
        // The two messages share type and time and differ only in text, so equals and hashCode
        // treat them as one and the set keeps a single element.
        assertEquals(1, new HashSet<>(Arrays.asList(onTheWay, sedan)).size());
    }
}
