/*
 * Robolectric tests of the active ride screen, built on inherited helpers for sign-in, booking, a
 * test server and waiting. openRide books a ride, marks it en route, opens MainActivity on its
 * last tab, clicks the row's map button, and builds ActiveRideActivity from the captured intent.
 * The tests then run VehiclePositionJob themselves against positions set on the server. They check
 * the camera target, the info-window texts and the started and stopped services, and also cover a
 * failed poll and a push arriving on the screen.
 */
package com.drabevia.android.sedanmagicpresto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.job.VehiclePositionJob;
import com.drabevia.android.sedanmagicpresto.service.VehiclePositionService;
import com.drabevia.android.sedanmagicpresto.view.activity.ActiveRideActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import retrofit.RetrofitError;

/** The active ride screen: opened from the reservations list, polling the car's position. */
public class ActiveRideTest extends ReplacementTest {

    /**
     * Confirmation returned by bookRide; the tests use it both as the ride id and in the expected
     * texts.
     */
    private String conf;
    private ActivityController<ActiveRideActivity> ride;
    /**
     * Kept so the ride screen can be rebuilt later from the same intent.
     */
    private Intent opened;

    /** Books a ride the driver is on the way to and opens it with the map button of its row. */
    private GoogleMap openRide() throws Exception {
        signIn();
        // The pickup at 40.7056, -73.9780 is the camera target expected before any car position is
        // known.
        conf = bookRide(place("Pickup", "1", "Main St", 40.7056, -73.9780), place("Dropoff", "2", "Main St", 40.7100, -73.9900));
        server.addStatusMessage(conf, "Enroute", "On the way");
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = list.get();
        // Picks the last tab by count, so the reservations list must be that tab.
        main.getActionBar().setSelectedNavigationItem(main.getActionBar().getTabCount() - 1);
        // The list fills asynchronously; waits until it has exactly one row whose map button is
        // visible.
        waitFor(() -> mapButton(main) != null && mapButton(main).getVisibility() == View.VISIBLE);
        mapButton(main).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // ride screen itself.
        opened = shadowOf(main).getNextStartedActivity();
        // The list screen is paused and stopped so that only the ride screen is in the foreground.
        list.pause().stop();
        ride = Robolectric.buildActivity(ActiveRideActivity.class, opened).setup();
        return ((MapView) ride.get().findViewById(R.id.active_ride_map_view)).getMap();
    }

    /** The map button of the only row in the reservations list. */
    private static View mapButton(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.reservation_list);
        // Builds a fresh row view from the adapter rather than searching the laid-out children; it
        // returns null until there is exactly one row.
        return list == null || list.getCount() != 1 ? null : list.getAdapter().getView(0, null, list).findViewById(R.id.reservation_row_map);
    }

    private String infoText(int id) {
        return ((TextView) ride.get().findViewById(id)).getText().toString();
    }

    @Test
    public void carMovesWhenDriverMoves() throws Exception {
        GoogleMap map = openRide();
        // The title is the title_active_ride string directly followed by the confirmation.
        assertEquals(string(ride.get(), R.string.title_active_ride) + conf, ride.get().getActionBar().getTitle());
        assertEquals(new LatLng(40.7056, -73.9780), map.getCameraPosition().target);
        // The screen started VehiclePositionService; the test never runs it and queues the
        // service's job by hand.
        Intent poll = shadowOf(ride.get()).getNextStartedService();
        assertEquals(VehiclePositionService.class.getName(), poll.getComponent().getClassName());

        // What the service queues every 10 s
        server.setVehiclePosition(conf, 40.7100, -73.9900);
        // The ride id comes from the service intent's extra; the second poll passes conf, so the
        // two are expected to be equal.
        SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new VehiclePositionJob(poll.getStringExtra("ride_id")));
        waitFor(() -> ride.get().findViewById(R.id.info_window_active_ride_car_number) != null);
        assertEquals(string(ride.get(), R.string.active_ride_car_number) + " Car " + conf, infoText(R.id.info_window_active_ride_car_number));
        assertEquals(string(ride.get(), R.string.active_ride_driver_name) + " Pat Driver", infoText(R.id.info_window_active_ride_driver_name));
        assertEquals(string(ride.get(), R.string.active_ride_confirmation_number) + " " + conf, infoText(R.id.info_window_active_ride_confirmation_number));
        // The camera centres between pickup and car: (40.7056 + 40.7100) / 2 = 40.7078 and
        // (-73.9780 + -73.9900) / 2 = -73.9840.
        assertEquals(new LatLng((40.7056 + 40.7100) / 2, (-73.9780 + -73.9900) / 2), map.getCameraPosition().target);

        server.setVehiclePosition(conf, 40.7300, -73.9500);
        SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new VehiclePositionJob(conf));
        // Waits because the job runs in the background; the new midpoint is 40.7178, -73.9640.
        waitFor(() -> map.getCameraPosition().target.equals(new LatLng((40.7056 + 40.7300) / 2, (-73.9780 + -73.9500) / 2)));

        ride.pause();
        // Pausing the screen stops the polling service.
        assertEquals(VehiclePositionService.class.getName(), shadowOf(ride.get()).getNextStoppedService().getComponent().getClassName());

        // Opened again, the screen shows the car where it was last seen; turned, it keeps one ride view
        ride.stop().destroy();
        ride = Robolectric.buildActivity(ActiveRideActivity.class, opened).setup();
        // Checked right after setup with no poll, so the last seen car must come from state kept
        // outside the destroyed activity.
        assertEquals(string(ride.get(), R.string.active_ride_car_number) + " Car " + conf, infoText(R.id.info_window_active_ride_car_number));
        ride.recreate();
        // After recreation exactly one fragment exists, so restoring does not add a second ride
        // view.
        assertEquals(1, ride.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void failedPollLeavesMap() throws Throwable {
        GoogleMap map = openRide();
        // The driver has sent no position yet: the server answers 404
        try {
            // onRun is called directly, so the error surfaces in the test thread instead of going
            // through the job manager.
            new VehiclePositionJob(conf).onRun();
            fail();
        } catch (RetrofitError e) {
            assertEquals(404, e.getResponse().getStatus());
        }
        // Runs any work posted to the main looper before checking that the map has not moved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(40.7056, -73.9780), map.getCameraPosition().target);
        // The car's info window is never created when no position was received.
        assertNull(ride.get().findViewById(R.id.info_window_active_ride_car_number));
    }

    @Test
    public void pushOnRideScreenUpdatesIt() throws Exception {
        GoogleMap map = openRide();
        PushTest.push(PushTest.metadata("active_ride", conf), "Your car is on the way", null);
        // Expects the 40.7078, -73.9840 midpoint right after the push, with no waitFor and no
        // position set on the server in this test.
        assertEquals(new LatLng((40.7056 + 40.7100) / 2, (-73.9780 + -73.9900) / 2), map.getCameraPosition().target);
        // A push for the ride already on screen shows no alert.
        assertNull(alertMessage());
    }
}
