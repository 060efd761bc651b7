package com.drabevia.android.sedanmagicpresto.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drabevia.android.sedanmagicpresto.Manifest;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.view.activity.RootActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished,
 * it calls {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

    /**
     * The id used for the notification that is shown in the notification bar
     * whenever a push message with alert text arrives.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Log tag passed to SmpLogger, which prefixes it with the project tag.
     */
    final String TAG = "INTENT_SERVICE";

    /*
     * Extra keys under which GCM delivers the alert text and the message metadata.
     */
    private final String DATA_KEY = "data[alert]";
    private final String METADATA_KEY = "data[msg]";

    private NotificationManager mNotificationManager;

    /**
     * Force default constructor with superclass
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read before the type check so the emptiness test below can run; getExtras() returns null
        // for an intent with no extras.
        Bundle extras = intent.getExtras();

        SedanMagicPrestoApplication app = SedanMagicPrestoApplication.getInstance();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Only read or changed on the alert-text path below; every other message leaves the
        // counter alone.
        int notificationId = Constants.NOTIFICATION_ID_DEFAULT;

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Empty extras skip all handling but still reach the wake-lock release at the end.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                /*
                 * If the app is showing, try sending an event so it's caught in the RootActivity
                 * which should be the most up-to-date activity.
                 */
                String pushNotificationMetadata = null;
                // Metadata alone never posts a notification. It is only broadcast, and only while
                // an activity is visible.
                if(intent.hasExtra(METADATA_KEY)){

                    pushNotificationMetadata = intent.getStringExtra(METADATA_KEY);

                    // The broadcast is sent in addition to the notification posted below, not
                    // instead of it, when alert text is present.
                    if (SedanMagicPrestoApplication.getInstance().isActivityVisible()) {

                        Intent intentBroadcast = new Intent("HANDLE_PUSH_NOTIFICATION");
                        intentBroadcast.putExtra("push_notification_metadata", pushNotificationMetadata);

                        if(intent.hasExtra(DATA_KEY)){
                            final String dataText = intent.getStringExtra(DATA_KEY);
                            intentBroadcast.putExtra("push_notification_message", dataText);
                        }

                        // hand the push message to the visible activity; only this app, which holds
                        // its signature permission, receives it
                        intentBroadcast.setPackage(getPackageName());
                        sendBroadcast(intentBroadcast, Manifest.permission.C2D_MESSAGE);
                    }
                }

                // A notification is posted whenever alert text is present, whether or not the app
                // is visible.
                if(intent.hasExtra(DATA_KEY)){
                    final String dataText = intent.getStringExtra(DATA_KEY);
                    sendNotification(dataText, intent, pushNotificationMetadata);
                    // Each alert bumps the application's GCM message counter by one, e.g. 4
                    // becomes 5.
                    notificationId = SedanMagicPrestoApplication.getInstance().getCurrentMessageGCMId();

                    notificationId++;

                    SedanMagicPrestoApplication.getInstance().setCurrentMessageGCMId(notificationId);

                }

            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Builds a launcher-style notification for RootActivity. A null title is shown as an empty
     * string.
     */
    private Notification buildNotification(Context context, Intent intent, String title, String subtitle, boolean showOiPoint) {
        SmpLogger.d(TAG, "Building notification.");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title == null ? "" : title)
                .setContentText(subtitle);

        //set the intent to launch when clicking the notification
        Intent launchIntent = new Intent(context, RootActivity.class);

        addLaunchIntentOptions(launchIntent);

        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;

        // Request code 0 with the same target makes the system reuse one PendingIntent slot for
        // this activity.
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(this, 0, launchIntent, flags);

        builder.setContentIntent(pendingLaunchIntent);


        Notification notification = builder.build();
        notification.tickerText = subtitle;

        notification.defaults |= Notification.DEFAULT_LIGHTS;   //use default lights

        notification.flags |= Notification.FLAG_AUTO_CANCEL;    //clear on click
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;    //flashy flash.

        return notification;
    }

    /**
     * Put the message into a notification and post it.
     */
    private void sendNotification(String msg, Intent intent, String pushNotificationMetadata) {

        // Posts the custom ride_notification layout with the alert text, default notification
        // sound and blue lights blinking 1 s on, 1 s off.
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(getApplicationContext(), RootActivity.class);

        launchIntent.setComponent(cn);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The metadata extra is attached only when there is some, so RootActivity can tell a plain
        // launch from a push launch.
        if (!Utils.isEmpty(pushNotificationMetadata)) {
            launchIntent.putExtra("push_notification_metadata", pushNotificationMetadata);
        }

        // FLAG_ONE_SHOT: the pending intent can be fired only once. FLAG_UPDATE_CURRENT: an earlier
        // untapped one gets this push's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.ride_notification);
        contentView.setTextViewText(R.id.alert_text, msg);

        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this)
                .setTicker(msg)
                .setAutoCancel(true)
                .setContent(contentView)
                .setSmallIcon(R.drawable.notification)
                .setContentIntent(contentIntent)
                .setLights(Color.BLUE, 1000, 1000)
                .setSound(alarmSound);

        Notification notification = mBuilder.build();

        try {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        } catch (Exception e) {}

        // The fixed NOTIFICATION_ID makes each new alert replace the previous one rather than
        // stack.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    private Intent addLaunchIntentOptions(Intent intent) {
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
}
