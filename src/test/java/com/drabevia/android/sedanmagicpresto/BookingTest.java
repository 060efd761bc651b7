/*
 * Drives MainActivity, SelectLocationActivity, AirportActivity and ConfirmReservationActivity
 * under Robolectric one screen at a time. Each test builds the next activity from the Intent the
 * previous one recorded, and hands results back with receiveResult, because Robolectric records
 * started activities rather than running them. The fields hold the screens in play and the Intent
 * that opened the select screen, so that a result can be paired with its request. Before each test
 * the location singletons are rebound to the current Application. GPS fixes go in through the
 * shadowed LocationManager, asynchronous steps are awaited with waitFor, and queued main-looper
 * work is flushed with idle.
 */
package com.drabevia.android.sedanmagicpresto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.model.AutocompleteLocation;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.drabevia.android.sedanmagicpresto.network.ReservationClient;
import com.drabevia.android.sedanmagicpresto.util.AlertDialogManager;
import com.drabevia.android.sedanmagicpresto.util.GPSListener;
import com.drabevia.android.sedanmagicpresto.util.LocationHelper;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.activity.AirportActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.ConfirmReservationActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.MainActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.SelectLocationActivity;
import com.drabevia.android.sedanmagicpresto.view.control.EditTextWithDeleteButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** Booking a ride from the main screen through its own screens, against the replacement and the map stand-in. */
public class BookingTest extends ReplacementTest {
    /**
     * Address buttons on the main screen: their text shows the chosen place, and their error
     * carries the required-location messages checked in continueNeedsPickupAndDropOff.
     */
    private static final int PICKUP = R.id.book_ride_pickup_address_button;
    private static final int DROPOFF = R.id.book_ride_dropoff_address_button;

    /**
     * Kept so tests can pause and resume MainActivity, which is what makes the main screen refresh
     * its pickup and tabs.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private SelectLocationActivity select;
    /**
     * The request Intent that main recorded for the select screen; returnFromSelect passes it back
     * to receiveResult so main can match the result to its request.
     */
    private Intent selectIntent;
    private ConfirmReservationActivity confirm;
    /**
     * Set by openSearch so a test can send editor actions straight to the search field.
     */
    private EditText searchBox;

    /** Like AppState, the location singletons outlive each test's Application: hook them to this one. */
    @Before
    public void locationOfThisApp() throws Exception {
        SedanMagicPrestoApplication app = SedanMagicPrestoApplication.getInstance();
        // The private static instance is cleared first, so the listener set up next is not the one
        // left over from an earlier test's Application.
        Field gps = GPSListener.class.getDeclaredField("instance");
        gps.setAccessible(true);
        gps.set(null, null);
        // setupGpsLockListener is private and is reached by reflection, then invoked on this
        // test's Application.
        Method listen = SedanMagicPrestoApplication.class.getDeclaredMethod("setupGpsLockListener");
        listen.setAccessible(true);
        listen.invoke(app);
        // Disconnecting before connecting makes LocationHelper rebuild its client against this app
        // rather than keep the previous one.
        LocationHelper.getInstance().disconnectLocationClient();
        LocationHelper.getInstance().connectLocationClient(app);
    }

    private void openMain() throws Exception {
        signIn();
        // setup() runs the whole create, start, postCreate and resume sequence, so the screen is
        // in its resumed state.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // The confirm flow needs booking criteria, so openMain does not return until the
        // application reports that it has received them.
        waitFor(() -> SedanMagicPrestoApplication.getInstance().hasReceivedBookingCriteria());
    }

    /** A location fix from the device's GPS. */
    private static void fix(double lat, double lon) {
        // A current timestamp is set so the fix carries the time of the test rather than zero.
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to whatever listeners are registered on the shadow
        // LocationManager.
        shadowOf((LocationManager) SedanMagicPrestoApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private EditText comments() {
        // EditTextWithDeleteButton wraps the real field, and getEditText returns that inner
        // EditText.
        return ((EditTextWithDeleteButton) main.findViewById(R.id.book_ride_pickup_comments)).getEditText();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so any posted UI updates take effect
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickAirport(int airportButton, String airport) {
        // Tapping an airport button shows an AlertDialog list. The loop scans the adapter by
        // string equality until it reaches the named airport, then taps that index.
        main.findViewById(airportButton).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        int i = 0;
        while (!airport.equals(list.getListView().getAdapter().getItem(i))) {
            i++;
        }
        shadowOf(list).clickOnItem(i);
    }

    /** Opens the select screen from a main-screen button and waits for the map centre's address. */
    private void openSelect(int button) throws Exception {
        // performClick only records the Intent, so the select screen is built by hand from it.
        main.findViewById(button).performClick();
        selectIntent = shadowOf(main).getNextStartedActivity();
        select = Robolectric.buildActivity(SelectLocationActivity.class, selectIntent).setup().get();
        // The screen opens centred on a place and resolves its address asynchronously; a non-null
        // selected location means that address has arrived.
        waitFor(() -> select.getSelectedLocation() != null);
    }

    /** Opens the search box of the select screen; the list under it. */
    private ListView openSearch(String input) {
        // onCreateOptionsMenu is called on a RoboMenu so the search item and its action view exist
        // for the test to reach.
        Menu menu = new RoboMenu(select);
        select.onCreateOptionsMenu(menu);
        // Expanding the action view is what shows the search field inside it.
        menu.findItem(R.id.action_search).expandActionView();
        searchBox = (EditText) menu.findItem(R.id.action_search).getActionView().findViewById(R.id.ab_Search);
        // A null input leaves the box empty, which shows the recent locations instead of
        // suggestions.
        if (input != null) {
            searchBox.setText(input);
        }
        return (ListView) select.findViewById(R.id.recents_list);
    }

    /** Types into the search box and taps the first suggestion; the map moves to it. */
    private void search(String input) throws Exception {
        ListView list = openSearch(input);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The current selection is captured so the wait below can see a change; it compares by
        // reference, so any new object counts as a move.
        Object before = select.getSelectedLocation();
        shadowOf(list).performItemClick(0);
        waitFor(() -> select.getSelectedLocation() != before);
    }

    /** Taps the map's info window over the centre (opening it with a tap on the map if needed). */
    private void tapInfoWindow() {
        // The info window appears only after a tap on the map, so the map's view is clicked first
        // when pickup_title is not yet in the layout.
        if (select.findViewById(R.id.pickup_title) == null) {
            select.getFragmentManager().findFragmentById(R.id.mapFragment).getView().performClick();
        }
        // Tapping the window's title accepts the centre as the location, and returnFromSelect then
        // expects the screen to be finishing.
        select.findViewById(R.id.pickup_title).performClick();
    }

    /** Hands the select screen's result back to the main screen. */
    private void returnFromSelect() {
        // The result is delivered with null data, so the chosen address must reach the main screen
        // by some route other than Intent extras.
        assertTrue(select.isFinishing());
        shadowOf(main).receiveResult(selectIntent, shadowOf(select).getResultCode(), null);
    }

    private Intent continueToNext() {
        main.findViewById(R.id.book_ride_continue).performClick();
        // Returns null when main started nothing, which is how validation failures show up in
        // continueNeedsPickupAndDropOff.
        return shadowOf(main).getNextStartedActivity();
    }

    private EditText criterion(int row) {
        // getChildAt counts only the rows laid out in the ListView, so row is a visible position,
        // not an index into the data.
        ListView list = (ListView) confirm.findViewById(R.id.edit_booking_criterion_list);
        return ((EditTextWithDeleteButton) list.getChildAt(row).findViewById(R.id.booking_criterion_value_edittext)).getEditText();
    }

    /** Opens the confirm screen, fills Cost Center in the requirements form and sends the ride. */
    private void confirmAndSend(Intent intent) throws Exception {
        confirm = Robolectric.buildActivity(ConfirmReservationActivity.class, intent).setup().get();
        // Tapping the container opens the requirements form, and idle lets it appear before its
        // rows are read.
        confirm.findViewById(R.id.confirm_booking_criterion_container).performClick();
        idle();
        // Row 0 of the form is the Cost Center criterion.
        criterion(0).setText("CC-7");
        confirm.findViewById(R.id.edit_booking_criterion_save_button).performClick();
        idle();
        confirm.findViewById(R.id.confirm_reservation_send_reservation).performClick();
        // Sending is asynchronous; the outcome is reported in an alert, so the helper waits until
        // one is showing.
        waitFor(() -> alertMessage() != null);
    }

    @Test
    public void bookRide() throws Exception {
        openMain();
        openSelect(PICKUP);
        search("carnegie");
        tapInfoWindow();
        returnFromSelect();
        assertEquals("Carnegie Hall, New York, NY", text(PICKUP));
        comments().setText("Stage door");
        openSelect(DROPOFF);
        tapInfoWindow();
        returnFromSelect();
        assertEquals("620 Atlantic Ave, Brooklyn, NY", text(DROPOFF));

        // With no airport at either end, continue goes straight to the confirm screen.
        Intent confirmIntent = continueToNext();
        confirmAndSend(confirmIntent);
        assertEquals(main.getString(R.string.main_create_reservation_successful), alertMessage());
        confirmAlert();
        // After its alert is dismissed, the confirm screen finishes with result code 5, and that
        // same code and result Intent are handed to main.
        assertEquals(5, shadowOf(confirm).getResultCode());
        // Only two tabs exist before the result is delivered.
        assertEquals(2, main.getActionBar().getTabCount());
        shadowOf(main).receiveResult(confirmIntent, 5, shadowOf(confirm).getResultIntent());
        // Pausing and resuming lets main rebuild its tabs from the new ride.
        mainController.pause().resume();
        idle();
        // The past-rides tab appears once there is a ride.
        assertEquals(3, main.getActionBar().getTabCount());
        assertEquals(main.getString(R.string.main_reservations_tab), main.getActionBar().getSelectedTab().getText());

        // The reservations tab lists the ride under the server's confirmation number; it is stored
        // with its comment, and the criteria are saved for the next ride.
        ListView rides = (ListView) main.findViewById(R.id.reservation_list);
        String conf = ((TextView) rides.getChildAt(0).findViewById(R.id.reservation_row_vendor_conf_no)).getText().toString();
        assertEquals(conf, shadowOf(confirm).getResultIntent().getStringExtra("ride_id"));
        Reservation stored = AppState.getInstance().getReservationHistory().findRide(conf);
        assertEquals("Stage door", stored.getPickup_point());
        // The criteria are saved asynchronously after sending, so this waits rather than asserts.
        waitFor(() -> "CC-7".equals(ReservationClient.getBookingCriterion().getBookingCriteria().get(0).getBooking_criterion_value()));
    }

    @Test
    public void currentLocationFillsPickupUntilUserChoosesOne() throws Exception {
        openMain();
        // The first fix fills the empty pickup through reverse geocoding, which finishes
        // asynchronously, hence the wait.
        fix(40.748441, -73.985664);
        waitFor(() -> text(PICKUP).equals("350 5th Ave, New York, NY"));

        // On return to the screen a pickup from GPS follows the newest fix; a chosen one stays.
        fix(40.758740, -73.978674);
        // A newer fix is taken up only on resume, so pause and resume are what move the
        // GPS-derived pickup.
        mainController.pause().resume();
        waitFor(() -> text(PICKUP).equals("45 Rockefeller Plaza, New York, NY"));
        // Choosing an airport marks the pickup as the user's own, so later fixes must leave it
        // alone.
        pickAirport(R.id.book_ride_pickup_airport, "San Francisco International Airport");
        fix(40.752726, -73.977229);
        mainController.pause().resume();
        // idle instead of waitFor, because the check here is that nothing changed after the
        // resume.
        idle();
        assertEquals("San Francisco International Airport, San Francisco, CA", text(PICKUP));
    }

    @Test
    public void recentLocationsAndStreetNumberRanges() throws Exception {
        signIn();
        // The recent location is stored before any screen opens, so it is listed the first time
        // the search is opened.
        SedanMagicPrestoApplication.getInstance().getDatabaseHelper()
                .insertLocation(Utils.getFullLocationDetails(new AutocompleteLocation("", "nyc-grand-central")));
        openMain();
        openSelect(PICKUP);
        ListView list = openSearch(null);
        // The keyboard's search key, which sends no key event, on an empty box asks for a place
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(main.getString(R.string.enter_valid_pickup_location), alertMessage());
        confirmAlert();
        // Position 1 of the list is the recent-locations header row.
        assertEquals(main.getString(R.string.recent_locations_header),
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.header_title)).getText().toString());
        // Clicking a header selects nothing, so the select screen must stay open.
        shadowOf(list).performItemClick(1);
        assertFalse(select.isFinishing());
        // Typing filters the recent locations by their address, even without a location fix.
        openSearch("42nd");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        returnFromSelect();
        assertEquals("Grand Central Terminal, New York, NY", text(PICKUP));

        // A Queens number holds a dash of its own; a number range asks for one number in it.
        openSelect(DROPOFF);
        search("31st ave");
        tapInfoWindow();
        returnFromSelect();
        assertEquals("12-10 31st Ave, Queens, NY", text(DROPOFF));
        openSelect(DROPOFF);
        search("hudson");
        // A number outside the range offered in the prompt is rejected with a toast, and the
        // select screen stays open.
        enterStreetNumber("100 and 120", "130");
        assertEquals(main.getString(R.string.range_error), ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        // Tapping the info window again brings the street-number prompt back for a second attempt.
        tapInfoWindow();
        // A number inside the range is accepted, and the address is built with it.
        enterStreetNumber("100 and 120", "104");
        returnFromSelect();
        assertEquals("104 Hudson St, Hoboken, NJ", text(DROPOFF));
    }

    private void enterStreetNumber(String range, String number) {
        // The prompt is taken from AlertDialogManager, which tracks the dialog currently shown.
        Dialog prompt = AlertDialogManager.getInstance().getActiveAlertDialog();
        ViewGroup view = (ViewGroup) shadowOf((AlertDialog) prompt).getView();
        // The prompt's first child is the message, which ends with the offered range; the second
        // is the number field.
        assertTrue(((TextView) view.getChildAt(0)).getText().toString().endsWith(range));
        ((EditText) view.getChildAt(1)).setText(number);
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Flushes the work posted by the positive button before the caller checks the outcome.
        idle();
    }

    @Test
    public void pickupTimeFromWheels() throws Exception {
        openMain();
        main.findViewById(R.id.book_ride_pickup_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs the queued work so the dialog's wheels are in place before the wheel's height is
        // read.
        idle();
        View day = dialog.findViewById(R.id.day_wheel);
        // Dragging the day wheel up by one row moves it to tomorrow.
        float row = day.getHeight() / 7f;
        // With 100-pixel rows, the finger goes down at 400 and moves to 299, which is just over
        // one row up.
        day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 4 * row, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 3 * row - 1, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 3 * row - 1, 0));
        dialog.findViewById(R.id.time_dialog_select_button).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Only the date part before 'at' is compared, because the time of day on the wheels is not
        // set by the test.
        assertTrue(text(R.id.book_ride_pickup_time).startsWith(new SimpleDateFormat("EEE, MMM dd, yyyy 'at' ").format(tomorrow.getTime())));
    }

    @Test
    public void airportPickupDetails() throws Exception {
        openMain();
        // An airport found by search, with no street number in its address
        openSelect(PICKUP);
        // The airport is found by search rather than from the airport list.
        search("laguardia");
        tapInfoWindow();
        returnFromSelect();
        pickAirport(R.id.book_ride_dropoff_airport, "John F. Kennedy International Airport");
        Intent airportIntent = continueToNext();
        // An airport pickup routes continue to AirportActivity instead of the confirm screen.
        assertEquals(AirportActivity.class.getName(), airportIntent.getComponent().getClassName());
        AirportActivity airport = Robolectric.buildActivity(AirportActivity.class, airportIntent).setup().get();
        assertEquals("LaGuardia Airport, Queens, NY",
                ((TextView) airport.findViewById(R.id.airport_pickup_location)).getText().toString());
        EditText flight = ((EditTextWithDeleteButton) airport.findViewById(R.id.airport_flight_number)).getEditText();
        // Continuing with no flight number sets an error on that field and goes no further.
        airport.findViewById(R.id.airport_continue_button).performClick();
        assertNotNull(flight.getError());
        flight.setText("UA 1421");
        ((Spinner) airport.findViewById(R.id.airport_airline_spinner)).setSelection(5);
        ((Spinner) airport.findViewById(R.id.airport_pickup_point_spinner)).setSelection(1);
        airport.findViewById(R.id.airport_continue_button).performClick();

        Intent confirmIntent = shadowOf(airport).getNextStartedActivity();
        confirmAndSend(confirmIntent);
        confirmAlert();
        // The confirm screen's result is handed to the airport screen, which finishes with the
        // same code.
        shadowOf(airport).receiveResult(confirmIntent, 5, shadowOf(confirm).getResultIntent());
        assertEquals(5, shadowOf(airport).getResultCode());
        // The reservation as sent is read back from ReservationClient, so the airport fields can
        // be checked on what actually went out.
        Reservation sent = ReservationClient.getReservations().getReservations().get(0);
        assertEquals("LGA", sent.getPickup().getAirport_code());
        assertEquals("UA", sent.getPickup().getAirline());
        assertEquals("UA 1421", sent.getPickup().getFlight_number());
        assertEquals("baggage_claim", sent.getPickup().getAirport_pickup_point());
        // The airport list keeps no ride's flight
        assertNull(SmpLocation.AIRPORT_MAP.get("LaGuardia Airport").getFlight_number());
    }

    @Test
    public void swapCarriesTheComments() throws Exception {
        openMain();
        fix(40.748441, -73.985664);
        waitFor(() -> text(PICKUP).startsWith("350 5th Ave"));
        pickAirport(R.id.book_ride_dropoff_airport, "LaGuardia Airport");
        comments().setText("Lobby");
        // The comments belong to the pickup slot: after a swap the new pickup has none, and
        // swapping back restores the earlier text.
        main.findViewById(R.id.book_ride_swap_pickup_dropoff).performClick();
        assertEquals("LaGuardia Airport, Queens, NY", text(PICKUP));
        assertEquals("350 5th Ave, New York, NY", text(DROPOFF));
        assertEquals("", comments().getText().toString());
        main.findViewById(R.id.book_ride_swap_pickup_dropoff).performClick();
        assertEquals("Lobby", comments().getText().toString());
        // Picked again, the airport comes without the comments given to it before
        main.findViewById(R.id.book_ride_swap_pickup_dropoff).performClick();
        comments().setText("Gate B");
        main.findViewById(R.id.book_ride_swap_pickup_dropoff).performClick();
        // After swapping back, the airport is picked again from the list, so it arrives with empty
        // comments.
        pickAirport(R.id.book_ride_pickup_airport, "LaGuardia Airport");
        assertEquals("", comments().getText().toString());
    }

    @Test
    public void continueNeedsPickupAndDropOff() throws Exception {
        openMain();
        // Continuing with no pickup starts nothing and puts the required-location error on the
        // pickup button.
        assertNull(continueToNext());
        assertEquals(main.getString(R.string.book_pickup_location_required), ((TextView) main.findViewById(PICKUP)).getError());
        pickAirport(R.id.book_ride_pickup_airport, "O'Hare International Airport");
        assertNull(continueToNext());
        assertEquals(main.getString(R.string.book_dropoff_location_required), ((TextView) main.findViewById(DROPOFF)).getError());
    }

    @Test
    public void criteriaMustBeFilled() throws Exception {
        openMain();
        pickAirport(R.id.book_ride_pickup_airport, "LaGuardia Airport");
        pickAirport(R.id.book_ride_dropoff_airport, "Los Angeles International Airport");
        ActivityController<ConfirmReservationActivity> controller = Robolectric.buildActivity(ConfirmReservationActivity.class, continueToNext()).setup();
        confirm = controller.get();
        // Sending with unfilled criteria sets an error on the criteria container instead of
        // sending.
        confirm.findViewById(R.id.confirm_reservation_send_reservation).performClick();
        assertEquals(confirm.getString(R.string.confirm_reservation_booking_criterion_required),
                ((TextView) confirm.findViewById(R.id.confirm_reservation_booking_criterion_error_container)).getError());

        confirm.findViewById(R.id.confirm_booking_criterion_container).performClick();
        idle();
        // Row 1 comes pre-filled with a stored value, while row 0 starts empty.
        assertEquals("Operations", criterion(1).getText().toString());
        // A row recycled from a filled criterion shows an empty one as empty
        ListView list = (ListView) confirm.findViewById(R.id.edit_booking_criterion_list);
        // Row 1's view is passed as the convertView for row 0, which checks that a recycled view
        // does not keep the old text.
        View recycled = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals("", ((EditTextWithDeleteButton) recycled.findViewById(R.id.booking_criterion_value_edittext)).getEditText().getText().toString());
        confirm.findViewById(R.id.edit_booking_criterion_save_button).performClick();
        // Saving with row 0 still empty sets an error on it, and the form stays open.
        assertEquals(confirm.getString(R.string.confirm_reservation_booking_criterion_required), criterion(0).getError());
        assertNotNull(confirm.findViewById(R.id.edit_booking_criterion_list));
        // Nothing reached the server during any of these attempts.
        assertTrue(ReservationClient.getReservations().getReservations().isEmpty());

        // Turned, back from the requirements form still returns to the ride
        controller.recreate();
        controller.get().onBackPressed();
        idle();
        assertNotNull(controller.get().findViewById(R.id.confirm_reservation_send_reservation));
    }

    @Test
    public void serverRefusesWhenCriteriaChanged() throws Exception {
        openMain();
        // The requirements the app holds predate the company's current ones.
        AppState.getInstance().setBookingCriterionList(new ArrayList<>());
        pickAirport(R.id.book_ride_pickup_airport, "LaGuardia Airport");
        pickAirport(R.id.book_ride_dropoff_airport, "Los Angeles International Airport");
        confirm = Robolectric.buildActivity(ConfirmReservationActivity.class, continueToNext()).setup().get();
        confirm.findViewById(R.id.confirm_reservation_send_reservation).performClick();
        waitFor(() -> alertMessage() != null);
        assertEquals(confirm.getString(R.string.confirm_reservation_requirements_changed), alertMessage());
        confirmAlert();
        // Dismissing the alert opens the requirements form, filled from the criteria fetched
        // again.
        waitFor(() -> confirm.findViewById(R.id.edit_booking_criterion_list) != null);
        assertEquals("Operations", criterion(1).getText().toString());
    }
}
