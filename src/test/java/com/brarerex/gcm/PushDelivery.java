package com.brarerex.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.brarerex.bible.AppDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Plays the push service: finds the app's service for an action in the manifest and starts it with the message data. */
public final class PushDelivery {

    private PushDelivery() {
    }

    /** AppDatabase keeps its database in a static field, which outlives a test's application: start afresh. */
    public static void freshDatabase() throws Exception {
        Field database = AppDatabase.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(null, null);
    }

    /** Delivers a message whose data are the key/value pairs given. */
    public static void message(String... data) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Thread.sleep(2); // a notification's id is the millisecond it is posted in: no two pushes share one
        start(intent);
    }

    public static void event(long id, String title) throws Exception {
        message("push_type", "event", "event_id", String.valueOf(id), "event_title", title,
                "event_description", title + " for all", "start_date", "2030-05-01", "end_date", "2030-05-03");
    }

    /** Starts the manifest's service for the intent's action, as the push service does. */
    static void start(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent.setPackage(context.getPackageName()), 0);
        assertEquals(1, services.size());
        Class<? extends Service> type = Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The content intent of the latest notification posted. */
    static Intent latestNotificationIntent() {
        List<Notification> notifications = notifications();
        return shadowOf(notifications.get(notifications.size() - 1).contentIntent).getSavedIntent();
    }

    /** The content intent of the one notification that opens the event given. */
    static Intent eventNotificationIntent(long eventId) {
        Intent found = null;
        for (Notification notification : notifications()) {
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            if (intent.getLongExtra("EXTRA_NOTIFICATION_EVENT_ID", -1L) == eventId) {
                assertNull(found);
                found = intent;
            }
        }
        assertNotNull(found);
        return found;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
