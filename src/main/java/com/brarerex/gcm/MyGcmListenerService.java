/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications, choosing the
 * path by the "push_type" data value. An "event" push is copied into an Event row, inserted
 * through the Storm database manager, and then announced with a notification that opens
 * PushNotificationListActivity with the event id. An "update" push, and any other push, posts a
 * notification that opens MainActivity. onMessageReceived parses and stores, notifyUser fills in
 * the app name as title, and sendNotification builds the PendingIntent and posts it. The static
 * request-code counter is shared by every event notification in the process.
 */
package com.brarerex.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.brarerex.R;
import com.brarerex.bible.AppDatabase;
import com.brarerex.bible.model.Event;
import com.brarerex.model.PushNotificationType;
import com.brarerex.ui.MainActivity;
import com.brarerex.ui.PushNotificationListActivity;
import com.brarerex.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.noties.storm.DatabaseManager;
import ru.noties.storm.Storm;

public class MyGcmListenerService extends FirebaseMessagingService {

    /**
     * Request codes for event PendingIntents are taken by pre-increment, so the first event gets
     * 1001, the next 1002, and so on. It is static and not persisted, so it starts again at 1000
     * whenever the process restarts.
     */
    private static int baseRequestCode = 1000;

    /**
     * Passes -1 as the event id, because only event notifications carry one.
     */
    private void notifyUser(String body, int type) {
        String title = getString(R.string.app_name);
        sendNotification(title, body, type, -1L);
    }

    /**
     * Each event gets a fresh request code, so its PendingIntent keeps its own event id extra.
     * APP_UPDATE always uses 1 and every other type uses 0, so those reuse the same code each
     * time.
     */
    private void sendNotification(String title, String body, int notificationType, long eventId) {
        Intent intent = null;
        PendingIntent pendingIntent = null;
        int requestCode = 0;
        if (notificationType == PushNotificationType.EVENT) {
            intent = new Intent(this, PushNotificationListActivity.class);
            intent.putExtra("EXTRA_NOTIFICATION_TYPE", notificationType);
            intent.putExtra("EXTRA_NOTIFICATION_EVENT_ID", eventId);
            // If PushNotificationListActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
            // clears the activities above it and brings it to the front instead of stacking a new
            // copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            requestCode = ++baseRequestCode;
        } else if (notificationType == PushNotificationType.APP_UPDATE) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("EXTRA_NOTIFICATION_TYPE", notificationType);
            requestCode = 1;
        } else {
            intent = new Intent(this, MainActivity.class);
            requestCode = 0;
        }
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so tapping opens the target a
        // single time.
        pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The cast keeps only the low 32 bits of the millisecond clock, which may be negative.
        // Notifications posted at different times therefore get different ids and stack, while two
        // posted in the same millisecond share an id and the later replaces the earlier.
        notificationManager.notify((int) System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        // Any exception that escapes is logged here and the message is dropped with no
        // notification. One example is a NumberFormatException from a non-numeric event_id.
        try {
            // The push_type match ignores case, so "EVENT" also counts as an event. A missing key
            // fails both checks and reaches the generic branch.
            if (data.containsKey("push_type") && "event".equalsIgnoreCase(data.get("push_type"))) {
                Event event = new Event();
                // Missing keys fall back to -1 for the id and empty strings for the text.
                // start_date is stored in detail and end_date in note, both as the received
                // strings.
                event.setEventId(data.containsKey("event_id") ? Long.parseLong(data.get("event_id")) : -1L);
                event.setTitle(data.containsKey("event_title") ? data.get("event_title") : "");
                event.setSubtitle(data.containsKey("event_description") ? data.get("event_description") : "");
                event.setDetail(data.containsKey("start_date") ? data.get("start_date") : "");
                event.setNote(data.containsKey("end_date") ? data.get("end_date") : "");

                // The database is opened just for this insert. The notification is sent only after
                // the insert succeeds, so a failed insert is logged and shows nothing.
                DatabaseManager database = AppDatabase.getDatabase();
                try {
                    database.open();
                    Storm.newInsert(database)
                            .insert(event);
                    sendNotification("Upcoming event available!", event.getTitle(), PushNotificationType.EVENT, event.getEventId());
                } catch (Exception e) {
                    Logger.error("MyGcmListenerService", "Exception at event insertion:", e);
                } finally {
                    // Closes only an open connection, and does so even when the insert threw.
                    if (database != null)
                        if (database.isOpen()) database.close();
                }
            } else if (data.containsKey("push_type") && "update".equalsIgnoreCase(data.get("push_type"))) {
                // Fixed English text, with the app name as the title.
                notifyUser("You have new app update. Please update application from play store.", PushNotificationType.APP_UPDATE);
            } else {
                // Reached for any other push_type value or when the key is absent.
                notifyUser("Notification received", PushNotificationType.OTHER);
            }
        } catch (Exception e) {
            Logger.error("MyGcmListenerService", "Some Exception", e);
        }
    }
}
