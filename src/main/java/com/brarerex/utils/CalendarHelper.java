/*
 * Hands an event to whichever calendar app answers an insert intent on the events content URI,
 * prefilled with title, description, location and begin and end instants in epoch milliseconds.
 * Nothing is written to the calendar here; the user confirms it in that app.
 */
package com.brarerex.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import java.util.Calendar;

public class CalendarHelper {

    /**
     * Opens the device calendar's new-event screen filled with the given event.
     */
    public static void addEvent(Context context, String title, String description, String location,
                                Calendar begin, Calendar end) {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis())
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        // Throws ActivityNotFoundException when no installed app handles the insert intent.
        context.startActivity(intent);
    }
}
