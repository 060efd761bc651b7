/*
 * Delivers GCM-style broadcasts as the push service would and follows them into the screens. push
 * sends an ordered broadcast, idles so the receiver runs, checks that GcmIntentService was
 * started, and runs that service on the test thread. The tests then read the outcome from the
 * shadow NotificationManager, from the alert shown, or from the activities started. Signing in and
 * bookRide come from ReplacementTest, and bookRide supplies the confirmation number that metadata
 * places at the end of the URI.
 */
package com.drabevia.android.sedanmagicpresto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabevia.android.sedanmagicpresto.util.GcmIntentService;
import com.drabevia.android.sedanmagicpresto.view.activity.ActiveRideActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.MainActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.RootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push registration and ride pushes: GCM intent -> GcmBroadcastReceiver -> GcmIntentService -> the screens. */
public class PushTest extends ReplacementTest {

    private static final String ALERT = "Your car is on the way";

    static String metadata(String type, String conf) {
        // The URI ends with the confirmation number; the ride screen fetches the ride through it.
        return "{\"msg_type\":\"" + type + "\",\"v\":\"1\",\"URI\":\"29/1001/0/P1/" + conf + "\","
                + "\"p_lat\":\"40.7056\",\"p_long\":\"-73.9780\",\"v_lat\":\"40.7100\",\"v_long\":\"-73.9900\"}";
    }

    /** Delivers a GCM message (of a type other than the plain one, if given) as the push service does and runs the intent service it starts. */
    static void push(String metadata, String alert, String gcmType) {
        Context app = RuntimeEnvironment.getApplication();
        // The category is set to the app's package, and a null gcmType puts a null message_type
        // extra.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("data[msg]", metadata).putExtra("data[alert]", alert).putExtra("message_type", gcmType);
        // Services started before are cleared, so the next started service can only come from this
        // broadcast.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        app.sendOrderedBroadcast(gcm, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work at once on the test thread, rather than on its
        // worker thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // Flushes UI work the service posted, such as the alert shown over a visible screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by GcmIntentService's fixed id, so a later push replaces an
        // earlier one.
        return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    @Test
    public void pushTokenRegisteredAndSent() throws Exception {
        signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Registration and sending the token are asynchronous, so the test waits for the
        // application's flag.
        waitFor(() -> SedanMagicPrestoApplication.getInstance().isPushNotificationSent());
        String token = AppProperties.getInstance().getPushToken();
        assertFalse(token.isEmpty());
        // The server must hold the same token against this user and the device ID.
        assertEquals(token, server.pushToken("29/1001/0/P1", AppProperties.getInstance().getDeviceID()));
    }

    @Test
    public void pushInBackgroundNotifiesAndOpensRide() throws Exception {
        signIn();
        String conf = bookRide(place("Pickup", "1", "Main St", 40.7056, -73.9780), place("Dropoff", "2", "Main St", 40.7100, -73.9900));
        // An earlier, untapped push: tapping the later notification opens the later push
        push(metadata("promotion", "100001"), "Ten percent off", null);
        push(metadata("active_ride", conf), ALERT, null);

        Notification notification = notification();
        assertEquals(ALERT, notification.tickerText);
        // getSavedIntent returns the Intent wrapped in the notification's PendingIntent, which is
        // what a tap would open.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        RootActivity root = Robolectric.buildActivity(RootActivity.class, open).setup().get();
        // RootActivity passes the push on to MainActivity, which in turn starts the ride screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
        Intent ride = shadowOf(main).getNextStartedActivity();
        assertEquals(ActiveRideActivity.class.getName(), ride.getComponent().getClassName());
        ActiveRideActivity activity = Robolectric.buildActivity(ActiveRideActivity.class, ride).setup().get();
        assertEquals(string(activity, R.string.title_active_ride) + conf, activity.getActionBar().getTitle());
        // The ride fetched from the push's URI, the car's position is polled
        waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
        assertEquals(conf, shadowOf(activity).getNextStartedService().getStringExtra("ride_id"));
    }

    @Test
    public void pushWhileScreenShowsOffersRide() throws Exception {
        signIn();
        String conf = bookRide(place("Pickup", "1", "Main St", 40.7056, -73.9780), place("Dropoff", "2", "Main St", 40.7100, -73.9900));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        push(metadata("active_ride", conf), ALERT, null);
        waitFor(() -> alertMessage() != null);
        assertEquals(ALERT, alertMessage());
        // The push is handed on to this app alone, and the screen takes it only from the app's own signature
        Context app = RuntimeEnvironment.getApplication();
        // The relayed Intent is limited to this app's package.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "HANDLE_PUSH_NOTIFICATION".equals(sent.getAction()) && app.getPackageName().equals(sent.getPackage())));
        // The screen's receiver requires the C2D_MESSAGE permission, so only senders holding it
        // can reach it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("HANDLE_PUSH_NOTIFICATION") && Manifest.permission.C2D_MESSAGE.equals(r.broadcastPermission)));
        confirmAlert();
        Intent ride = shadowOf(main).getNextStartedActivity();
        assertEquals(ActiveRideActivity.class.getName(), ride.getComponent().getClassName());
        // The metadata reaches the ride screen unchanged.
        assertEquals(metadata("active_ride", conf), ride.getStringExtra("push_notification_metadata"));
    }

    @Test
    public void unknownPushTypeIgnored() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A deleted_messages push is ignored even with active-ride metadata, so no notification is
        // posted.
        push(metadata("active_ride", "100001"), ALERT, "deleted_messages");
        assertNull(notification());
        push(metadata("promotion", "100001"), ALERT, null);
        // Malformed metadata is dropped as well: no alert and no screen.
        push("not json", ALERT, null);
        assertNull(alertMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
