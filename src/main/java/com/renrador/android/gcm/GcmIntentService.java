/*
 * Turns incoming cloud-messaging intents into stored records and tray notifications.
 * onHandleIntent runs on the IntentService worker thread and reads the message type. For regular
 * messages it parses the "notification" extra as JSON into a Notification and saves it through the
 * DAO. Then, if the "push" preference allows, it posts a notification that reopens MainActivity
 * with the stored id. A failure while parsing or saving falls back to a blank notification with id
 * 0, and the static notificationId carries the chosen id to the PendingIntent and notify calls.
 */
package com.renrador.android.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.json.Json;
import com.renrador.android.model.Notification;
import com.renrador.android.utils.Logger;
import com.renrador.android.utils.Prefs;

import java.sql.SQLException;
import java.util.Date;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM Demo";
    /**
     * The static ID is shared by all instances. notificationCounter starts again at 1 whenever a new
     * service instance is created.
     */
    private static int notificationId = 1;
    private int notificationCounter = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras returns here, before completeWakefulIntent at the end is
        // reached.
        if (extras == null) {

            return;
        }
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Only regular messages
             * are handled; send errors and deleted-message notices are ignored.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String json = extras.getString("notification");
                Notification notification;

                try {
                    notification = Json.parse(json, Notification.class);
                    notification.setRead(false);
                    notification.setPushNotification(true);
                    if (notification.getDate() == null)
                        notification.setDate(new Date());
                    // This counter value is always replaced afterwards: by the database id when
                    // the save succeeds, or by 0 in the catch below if any step fails.
                    notificationId = notificationCounter++;
                    try {
                        HelperFactory.getHelper().getNotificationDao().saveNotification(notification);
                        notificationId = notification.getId();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // Rethrowing as unchecked sends a save failure to the outer catch, so a
                        // notification that could not be stored is shown as the blank fallback.
                        throw new RuntimeException(e);
                    }

                } catch (Exception e) {
                    // Catches parse errors as well as the wrapped save failure; the message is
                    // logged and a blank notification is built instead of dropping the push.
                    Logger.appendLog("push notification" + e.getMessage());

                    notification = new Notification();
                    notification.setName("");
                    notification.setMessage("");
                    notification.setId(0);
                    // The empty stand-in takes id 0, so it replaces no tray entry of a stored one.
                    notificationId = 0;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // With no user hash stored, the "push" preference is switched off and committed,
                // which also suppresses later pushes until something sets it back to true.
                if (Prefs.getUserHash().equals("")) {
                    prefs.edit().putBoolean("push", false).commit();

                }
                // A missing "push" key counts as enabled.
                if (prefs.getBoolean("push", true)) {

                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mainIntent.putExtra("fromNotification", true);
                    mainIntent.putExtra("notificationId", notificationId);
                    // Using the id as request code gives each stored notification its own
                    // PendingIntent, so tapping one opens MainActivity with that entry's id in the
                    // "notificationId" extra.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, mainIntent, 0);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(notification.getName())
                            .setContentText(notification.getMessage() + " " + notification.getDate())
                            .setAutoCancel(true)
                            .setLights(Color.GRAY, 1000, 1000)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // The two version checks are exclusive and together cover every API level:
                    // getNotification below 16, build from 16 on; notifying with an id already
                    // shown replaces that tray entry.
                    if (Build.VERSION.SDK_INT < 16) {
                        notificationManager.notify(notificationId, mBuilder.getNotification());
                    }
                    if (Build.VERSION.SDK_INT > 15) {
                        notificationManager.notify(notificationId, mBuilder.build());
                    }
                }
            }
        }
        // Reached for all message types, including the ignored send-error and deleted notices.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * Posts under the fixed NOTIFICATION_ID, so repeated calls update one tray entry instead of
     * adding new ones.
     */
    private void dontShowNotification() {
        builder.setOngoing(false);
        builder.setAutoCancel(false);
        builder.setContentTitle("Take Screenshot");
        builder.setContentText("");
        android.app.Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
