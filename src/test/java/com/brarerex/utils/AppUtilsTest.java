/*
 * Robolectric tests of AppUtils: the connectivity check, two date formatters and YouTube id
 * extraction. The connectivity test swaps the shadow ConnectivityManager's active network between
 * connected, disconnected and null. It records each callback into one string and taps the alert's
 * buttons in order, so each step depends on the state left by the one before.
 */
package com.brarerex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarerex.R;
import com.brarerex.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connectivity check's branches, the date conversions and the YouTube id forms. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void checkConnectionAsksToRetryWhileOffline() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network is connected; it is kept here to restore the online
        // state later.
        NetworkInfo online = manager.getActiveNetworkInfo();
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Callbacks are appended in order, "+" for connected and "-" for not connected, so one
        // string shows both the sequence and the count.
        final StringBuilder heard = new StringBuilder();
        AppUtils.ActionCallback callback = new AppUtils.ActionCallback() {
            @Override
            public void onConnected() {
                heard.append("+");
            }

            @Override
            public void onNotConnected() {
                heard.append("-");
            }
        };

        AppUtils.checkConnection(activity, callback);
        assertEquals("+", heard.toString());
        // While online, the callback runs at once and no alert is created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(manager).setActiveNetworkInfo(offline);
        AppUtils.checkConnection(activity, callback);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.no_connection_title), shadowOf(alert).getTitle().toString());
        // While offline, an alert is shown and no callback has run yet.
        assertEquals("+", heard.toString());

        Screens.tapAlert(DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Retrying while still offline shows a new alert rather than reusing the first one.
        assertNotSame(alert, again);
        assertTrue(again.isShowing());

        shadowOf(manager).setActiveNetworkInfo(online);
        // After the network returns, the retry reaches onConnected.
        Screens.tapAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("++", heard.toString());

        // A null active network is treated like a disconnected one; the negative button then gives
        // onNotConnected.
        shadowOf(manager).setActiveNetworkInfo(null);
        AppUtils.checkConnection(activity, callback);
        Screens.tapAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("++-", heard.toString());
    }

    @Test
    public void dateConversionsGiveEmptyTextForBadInput() {
        assertEquals("Mar 15, 2020", AppUtils.convertDateFormat("MM/dd/yyyy", "MMM dd, yyyy", "03/15/2020"));
        assertEquals("14-Jun-2015", AppUtils.formatDate("2015-06-14"));
        // The time part after the date is ignored, so only the date is formatted.
        assertEquals("12-Jun-2015", AppUtils.formatDate("2015-06-12T00:00:00"));
        // Text that does not parse gives "" rather than an exception, as do the empty and null
        // inputs below.
        assertEquals("", AppUtils.convertDateFormat("MM/dd/yyyy", "MMM dd, yyyy", "next Sunday"));
        assertEquals("", AppUtils.formatDate(""));
        assertEquals("", AppUtils.formatDate(null));
    }

    @Test
    public void youTubeIdFromEachUrlForm() {
        // A v= parameter yields the id even on a non-YouTube host.
        assertEquals("SundayLive01", AppUtils.getYouTubeVideoId("https://www.church.example/live/watch?v=SundayLive01"));
        String[] forms = {"https://m.youtube.com/watch?feature=share&v=", "https://youtu.be/",
                "https://www.youtube.com/embed/", "https://www.youtube.com/live/", "https://www.youtube.com/v/",
                "https://www.youtube.com/shorts/"};
        for (String form : forms) {
            // The form is passed as the assertion message, so a failure names the URL form that
            // broke. The id includes "-" and "_" to check those characters are kept.
            assertEquals(form, "a1B2-c3_d4E", AppUtils.getYouTubeVideoId(form + "a1B2-c3_d4E"));
        }
        assertNull(AppUtils.getYouTubeVideoId("https://www.church.example/sermons"));
    }
}
