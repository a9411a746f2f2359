package com.brarerex.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.Screens;
import com.brarerex.TestServer;
import com.brarerex.ui.DisplayCalandarEventsActivity;
import com.brarerex.ui.MainActivity;
import com.brarerex.ui.PhotoGalleryListActivity;
import com.brarerex.ui.custom.CalendarAdapter;
import com.brarerex.ui.custom.CalendarEvent;
import com.brarerex.ui.fragments.AboutBrarerexFragment;
import com.brarerex.ui.fragments.EventsFragment;
import com.brarerex.ui.fragments.PhotosFragment;
import com.brarerex.ui.fragments.TestimonialFragment;
import com.brarerex.ui.fragments.VideosFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.GregorianCalendar;
import java.util.Locale;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules under drawer pages, part one: countdown, calendar grid, list pages on empty, failed and offline answers. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChurchGalleryEventsRulesTest {

    @Rule
    public final TestServer server = new TestServer();

    /** A countdown event already past, or none at all, hides the countdown. */
    @Test
    public void countdownHidesForPastOrMissingEvent() throws Exception {
        for (String events : new String[]{"[{\"event_title\": \"Past\", \"event_time\": \"06:00 PM\", "
                + "\"event_type\": \"special\", \"start_date\": \"@date-1\"}]", "[]"}) {
            server.write("countdowntimer", "{\"count_down_events\": " + events + "}");
            View page = Pages.page(Screens.home(), AboutBrarerexFragment.class);
            TestServer.waitFor(() -> page.findViewById(R.id.countDownTimerTV).getVisibility() == View.GONE);
            assertEquals(View.GONE, page.findViewById(R.id.countDowntimerLayout).getVisibility());
        }
    }

    /** Whole weeks from the Sunday before the 1st (also across a year end); other months' days grey; event day and today marked. */
    @Test
    public void calendarGrid() {
        CalendarEvent.eventList.clear();
        CalendarEvent.eventList.add(new CalendarEvent("2024-05-10", "Youth Fellowship", "Youth Centre", "05:30 PM"));
        // May 2024 starts on a Wednesday: 28-30 April lead, 1 June closes the fifth week; "today" is the 15th.
        CalendarAdapter adapter = adapter(2024, 4, 15);
        assertEquals(35, adapter.getCount());
        assertEquals("2024-04-28", adapter.getItem(0));
        assertEquals("2024-06-01", adapter.getItem(34));
        assertEquals(Color.GRAY, day(adapter, 0).getCurrentTextColor());
        assertEquals(Color.WHITE, day(adapter, 3).getCurrentTextColor());
        assertEquals(Color.GRAY, day(adapter, 34).getCurrentTextColor());
        assertEquals(R.drawable.rounded_celll, shadowOf(adapter.getView(12, null, null).getBackground()).getCreatedFromResId());
        assertEquals(Color.CYAN, ((ColorDrawable) adapter.getView(17, null, null).getBackground()).getColor());
        // January 2024 starts on a Monday: the grid opens on 31 December 2023.
        assertEquals("2023-12-31", adapter(2024, 0, 20).getItem(0));
        // March 2024 starts on a Friday and has 31 days: six Sunday rows, also for a Monday-first locale's calendar.
        GregorianCalendar german = new GregorianCalendar(Locale.GERMANY);
        german.set(2024, 2, 10);
        CalendarAdapter march = new CalendarAdapter(RuntimeEnvironment.getApplication(), german, CalendarEvent.eventList);
        assertEquals(42, march.getCount());
        assertEquals("2024-03-31", march.getItem(35));
    }

    /** A tap on another month's day moves the grid to that month and marks that day's cell. */
    @Test
    public void calendarOtherMonthDay() {
        GridView grid = (GridView) Robolectric.buildActivity(DisplayCalandarEventsActivity.class).setup().get().findViewById(R.id.gv_calendar);
        Screens.settle(100);
        int position = CalendarAdapter.dayStrings.get(0).endsWith("-01") ? grid.getCount() - 1 : 0;
        String day = CalendarAdapter.dayStrings.get(position);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        Screens.settle(100);
        View cell = grid.getChildAt(CalendarAdapter.dayStrings.indexOf(day));
        assertEquals(String.valueOf(Integer.parseInt(day.substring(8))), ((TextView) cell.findViewById(R.id.date)).getText().toString());
        assertEquals(Color.CYAN, ((ColorDrawable) cell.getBackground()).getColor());
    }

    /** Empty lists: no rows, the spinner goes, no refresh button; the calendar loses its events. */
    @Test
    public void emptyLists() throws Exception {
        server.write("photo_gallery", "{\"photo_gallery\": []}");
        server.write("video_gallery", "{\"video_gallery\": []}");
        server.write("events", "{\"all_events\": []}");
        MainActivity activity = Screens.home();
        Screens.open(activity, R.string.gallery);
        loaded(Pages.page(activity, PhotosFragment.class), R.id.recyclerview, 0);
        loaded(Pages.page(activity, VideosFragment.class), R.id.recyclerview, 0);
        CalendarEvent.eventList.add(new CalendarEvent("2024-05-10", "Old", "Hall", "10:00 AM"));
        Screens.open(activity, R.string.news_events);
        loaded(Pages.page(activity, EventsFragment.class), R.id.recyclerviewEvents, 0);
        assertEquals(0, CalendarEvent.eventList.size());
    }

    /** A failed request (the proxy answers no HTTP) or an error page: the spinners go; photos, events, testimonies and a gallery bring back their refresh buttons. */
    @Test
    public void failedRequests() throws Exception {
        Activity gallery;
        try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread thread = new Thread(() -> {
                while (!proxy.isClosed()) {
                    try (Socket client = proxy.accept()) {
                        client.getInputStream().read(new byte[8192]);
                        client.getOutputStream().write("NOT HTTP\r\n\r\n".getBytes());
                    } catch (IOException ignored) {
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            MainActivity activity = Screens.home();
            galleryFails(activity);
            Screens.open(activity, R.string.news_events);
            View events = Pages.page(activity, EventsFragment.class);
            TestServer.waitFor(() -> events.findViewById(R.id.progressBar).getVisibility() == View.GONE
                    && events.findViewById(R.id.refreshButton).getVisibility() == View.VISIBLE);
            assertNull(((RecyclerView) events.findViewById(R.id.recyclerviewEvents)).getAdapter());
            Screens.open(activity, R.string.testimonies);
            View testimonies = Pages.page(activity, TestimonialFragment.class);
            TestServer.waitFor(() -> testimonies.findViewById(R.id.progressBar).getVisibility() == View.GONE
                    && testimonies.findViewById(R.id.refreshButton).getVisibility() == View.VISIBLE);
            gallery = Robolectric.buildActivity(PhotoGalleryListActivity.class, new Intent()
                    .putExtra("EXTRA_GALLERY_NAME", "Church Anniversary").putExtra("EXTRA_GALLERY_ID", "102")).setup().get();
            refreshes(gallery);
        } finally {
            server.server.useAsProxy();
        }
        server.write("gallery_view", "<html>Server error</html>");
        gallery.findViewById(R.id.refreshButton).performClick();
        refreshes(gallery);
    }

    /** Opens the gallery; waits until both spinners are gone and the photos page shows its refresh button; returns the photos page. */
    private static View galleryFails(MainActivity activity) throws Exception {
        Screens.open(activity, R.string.gallery);
        View photos = Pages.page(activity, PhotosFragment.class);
        View videos = Pages.page(activity, VideosFragment.class);
        TestServer.waitFor(() -> photos.findViewById(R.id.refreshButton).getVisibility() == View.VISIBLE
                && photos.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && videos.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return photos;
    }

    private static void refreshes(Activity gallery) throws Exception {
        TestServer.waitFor(() -> gallery.findViewById(R.id.refreshButton).getVisibility() == View.VISIBLE
                && gallery.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** An answer that is no list (an empty body, an error page): the spinners go; the photos page brings back its refresh button. */
    @Test
    public void unusableAnswers() throws Exception {
        for (String body : new String[]{"", "<html>Server error</html>"}) {
            server.write("photo_gallery", body);
            server.write("video_gallery", body);
            assertNull(((RecyclerView) galleryFails(Screens.home()).findViewById(R.id.recyclerview)).getAdapter());
        }
    }

    /** An error page from the server is a failed request too: the events spinner goes and refresh comes back. */
    @Test
    public void errorPage() throws Exception {
        server.server.fail("events");
        MainActivity activity = Screens.home();
        Screens.open(activity, R.string.news_events);
        View events = Pages.page(activity, EventsFragment.class);
        TestServer.waitFor(() -> events.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && events.findViewById(R.id.refreshButton).getVisibility() == View.VISIBLE);
        assertNull(((RecyclerView) events.findViewById(R.id.recyclerviewEvents)).getAdapter());
    }

    /** Offline: retry or cancel; cancel brings back the refresh button, which loads once online; retry asks again until online. */
    @Test
    public void offline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        try {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            MainActivity activity = Screens.home();
            press(BUTTON_NEGATIVE);
            Screens.open(activity, R.string.gallery);
            View photos = Pages.page(activity, PhotosFragment.class);
            View videos = Pages.page(activity, VideosFragment.class);
            press(BUTTON_NEGATIVE);
            press(BUTTON_NEGATIVE);
            assertEquals(View.VISIBLE, photos.findViewById(R.id.refreshButton).getVisibility());
            assertEquals(View.VISIBLE, videos.findViewById(R.id.refreshButton).getVisibility());
            shadowOf(connectivity).setActiveNetworkInfo(online);
            photos.findViewById(R.id.refreshButton).performClick();
            loaded(photos, R.id.recyclerview, 3);

            shadowOf(connectivity).setActiveNetworkInfo(null);
            Screens.open(activity, R.string.news_events);
            press(BUTTON_POSITIVE);
            shadowOf(connectivity).setActiveNetworkInfo(online);
            press(BUTTON_POSITIVE);
            loaded(Pages.page(activity, EventsFragment.class), R.id.recyclerviewEvents, 4);
            assertNull(latestShowing());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
    }

    /** Waits for the page's list and for its spinner to go; checks the rows and that no refresh button shows. */
    private static void loaded(View page, int list, int rows) throws Exception {
        RecyclerView recycler = (RecyclerView) page.findViewById(list);
        TestServer.waitFor(() -> recycler.getAdapter() != null && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(rows, recycler.getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.refreshButton).getVisibility());
    }

    private static void press(int button) {
        latestShowing().getButton(button).performClick();
        Screens.settle(50);
    }

    private static AlertDialog latestShowing() {
        AlertDialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) latest = (AlertDialog) dialog;
        }
        return latest;
    }

    private static CalendarAdapter adapter(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(Locale.US);
        calendar.set(year, month, day);
        return new CalendarAdapter(RuntimeEnvironment.getApplication(), calendar, CalendarEvent.eventList);
    }

    private static TextView day(CalendarAdapter adapter, int position) {
        return (TextView) adapter.getView(position, null, null).findViewById(R.id.date);
    }
}
