/*
 * Robolectric tests that drive the main activity through the drawer pages and check what each page
 * shows once its content has loaded. Each test starts from Screens.home, switches pages with
 * Screens.open and, where content arrives later, polls with TestServer.waitFor before reading
 * anything. The Pages helpers find a fragment's view, a pager's visible page or the latest alert.
 * Several tests leave a page and come back, or replace and pop it through the back stack, to check
 * that the page is rebuilt with the same content.
 */
package com.brarerex.pages;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.Screens;
import com.brarerex.TestServer;
import com.brarerex.model.PhotoGalleryItem;
import com.brarerex.ui.DisplayCalandarEventsActivity;
import com.brarerex.ui.FullPhotoActivity;
import com.brarerex.ui.MainActivity;
import com.brarerex.ui.PhotoGalleryListActivity;
import com.brarerex.ui.YouTubePlayerActivity;
import com.brarerex.ui.custom.CalendarAdapter;
import com.brarerex.ui.fragments.AboutBrarerexFragment;
import com.brarerex.ui.fragments.AboutPastorFragment;
import com.brarerex.ui.fragments.EventsFragment;
import com.brarerex.ui.fragments.PhotosFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;

import static com.brarerex.Screens.text;
import static com.brarerex.pages.Pages.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer pages, part one: church and countdown, pastor, ministries, gallery, videos, events, calendar. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChurchGalleryEventsTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own
     * TestServer, applied as a rule around that test.
     */
    @Rule
    public final TestServer server = new TestServer();

    /** First page: the church text and the time left to the countdowntimer event (today + 3, 06:00 PM); the ticking stops with the page. */
    @Test
    public void churchPageCountsDown() throws Exception {
        MainActivity activity = Screens.home();
        View page = Pages.page(activity, AboutBrarerexFragment.class);
        // The countdown digits are only read once their layout turns visible; reading them before
        // that would compare empty text.
        TestServer.waitFor(() -> page.findViewById(R.id.countDowntimerLayout).getVisibility() == View.VISIBLE);
        // The event instant is three days from today at 18:00 in the local zone; run at 10:00,
        // that is 3 days 8 hours ahead, or 4800 minutes.
        long event = LocalDate.now().plusDays(3).atTime(18, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Integer division floors to whole minutes, so 4800 minutes 40 seconds becomes 4800.
        long minutesLeft = (event - System.currentTimeMillis()) / 60000;
        assertEquals(activity.getString(R.string.biggest_church_in_india), text(page, R.id.titleTV));
        assertEquals("Christmas Carol Service", text(page, R.id.countDownTimerTV));
        long hours = Long.parseLong(text(page, R.id.txtTimerHour));
        long minutes = Long.parseLong(text(page, R.id.txtTimerMinute));
        // Requiring hours below 24 and minutes below 60 makes the split unique, so a page showing
        // 2 days 32 hours could not pass the sum check below.
        assertTrue(hours < 24 && minutes < 60);
        // These longs resolve to the double overload with delta 1, which allows a minute of drift
        // between the page's count and the test's: 4800 = 3·1440 + 8·60 + 0 passes, and so does 3,
        // 7, 59.
        assertEquals(minutesLeft, Long.parseLong(text(page, R.id.txtTimerDay)) * 1440 + hours * 60 + minutes, 1);

        // Opening another page detaches the church page, but page still refers to its view tree.
        Screens.open(activity, R.string.about_sathish_kumar);
        TextView seconds = (TextView) page.findViewById(R.id.txtTimerSecond);
        // The seconds field is cleared so that any tick still running would write a digit into it;
        // empty text two seconds later shows that no tick ran.
        seconds.setText("");
        Screens.settle(2000);
        assertEquals("", seconds.getText().toString());
    }

    @Test
    public void pastorPage() throws Exception {
        MainActivity activity = Screens.home();
        Screens.open(activity, R.string.about_sathish_kumar);
        assertEquals(activity.getString(R.string.sathish_title), text(activity.findViewById(R.id.content_frame), R.id.titleTV));
        // The pastor page has the same view ids, and its countdown layout is present but GONE. A
        // missing view would make findViewById return null and fail with a NullPointerException
        // rather than an assertion.
        assertEquals(View.GONE, activity.findViewById(R.id.countDowntimerLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parralaxImage).getVisibility());
    }

    /** One tab a ministry, television first; a tapped tab shows that ministry. Shown again on a second visit and back from the back stack. */
    @Test
    public void ministriesTabs() throws Exception {
        MainActivity activity = Screens.home();
        for (int visit = 0; visit < 2; visit++) {
            Screens.open(activity, R.string.about_ministries);
            TabLayout tabs = activity.getTabLayout();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
            assertEquals(6, tabs.getTabCount());
            // Pages.shown needs the pager's scroll to have run, so the first page is found by its
            // left edge matching scrollX.
            assertEquals(activity.getString(R.string.television_ministry), text(Pages.shown(pager), R.id.titleTV));
            // Index 2 is the third tab. settle(1000) gives the pager time to scroll there before
            // the shown page is read.
            tabs.getTabAt(2).select();
            Screens.settle(1000);
            assertEquals(activity.getString(R.string.brarerex_kanthi_title), text(Pages.shown(pager), R.id.titleTV));
            if (visit == 0) {
                backFromBackStack(activity);
                // Six tabs after the pop, not zero and not twelve, shows the tabs are restored
                // once when the page comes back.
                assertEquals(6, activity.getTabLayout().getTabCount());
            }
            // Leaving for the pastor page makes the next iteration's open a fresh visit rather
            // than reopening the page already shown.
            Screens.open(activity, R.string.about_sathish_kumar);
        }
    }

    /** Another page replaces the one shown through the back stack, which then brings it back. */
    private static void backFromBackStack(MainActivity activity) {
        // The replacement is added to the back stack, so popping it restores the page that was
        // shown before.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new AboutPastorFragment()).addToBackStack(null).commit();
        // commit is asynchronous; the pause gives the replacement time to take effect before it is
        // popped.
        Screens.settle(100);
        activity.getSupportFragmentManager().popBackStackImmediate();
        Screens.settle(100);
    }

    /** Photos tab lists photo_gallery (also back from the back stack); a gallery shows its gallery_view images; an image opens in the pager. */
    @Test
    public void galleryPhotoPager() throws Exception {
        MainActivity activity = Screens.home();
        Screens.open(activity, R.string.gallery);
        backFromBackStack(activity);
        // The gallery page has two tabs, photos at index 0 and videos at index 1, as videoPlayer
        // selects.
        assertEquals(2, activity.getTabLayout().getTabCount());
        RecyclerView galleries = (RecyclerView) Pages.page(activity, PhotosFragment.class).findViewById(R.id.recyclerview);
        // More than one child must be laid out before getChildAt(1) below can be tapped.
        TestServer.waitFor(() -> galleries.getChildCount() > 1);
        assertEquals(3, galleries.getAdapter().getItemCount());

        // With the list scrolled to the top, child 1 is the second gallery, which the next screen
        // titles as shown.
        galleries.getChildAt(1).performClick();
        PhotoGalleryListActivity gallery = Screens.next(activity, PhotoGalleryListActivity.class);
        assertEquals("Church Anniversary", ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
        RecyclerView images = (RecyclerView) gallery.findViewById(R.id.recyclerview);
        // The chosen gallery lays out exactly two image rows; the tap below opens the second one.
        TestServer.waitFor(() -> images.getChildCount() == 2);

        images.getChildAt(1).performClick();
        FullPhotoActivity photo = Screens.next(gallery, FullPhotoActivity.class);
        ViewPager pager = (ViewPager) photo.findViewById(R.id.viewpager);
        List<PhotoGalleryItem> photos = (List<PhotoGalleryItem>) photo.getIntent().getSerializableExtra("EXTRA_LIST");
        // The pager opens at the tapped image: its current index selects the second URL from the
        // list passed in the intent.
        assertEquals("https://www.church.example/images/gallery/102/2.png", photos.get(pager.getCurrentItem()).imageUrl);
        // The wait ends once the shown page's ImageView holds a BitmapDrawable, meaning a decoded
        // image has been set.
        TestServer.waitFor(() -> Pages.shown(pager) != null
                && ((ImageView) Pages.shown(pager).findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
    }

    /** Videos tab (on a second visit to the gallery) lists video_gallery; a video opens the player with its id. */
    @Test
    public void videoPlayer() throws Exception {
        MainActivity activity = Screens.home();
        Screens.open(activity, R.string.gallery);
        Screens.open(activity, R.string.about_sathish_kumar);
        // The videos tab is tested on a second visit to the gallery, reached by leaving it and
        // opening it again.
        Screens.open(activity, R.string.gallery);
        activity.getTabLayout().getTabAt(1).select();
        Screens.settle(1000);
        // The videos tab's pager uses viewpager1, not viewpager, and the list is searched inside
        // that pager's shown page.
        RecyclerView videos = (RecyclerView) Pages.shown((ViewPager) activity.findViewById(R.id.viewpager1)).findViewById(R.id.recyclerview);
        TestServer.waitFor(() -> videos.getChildCount() > 1);
        assertEquals(3, videos.getAdapter().getItemCount());
        // The date row is the published_on string followed directly by the formatted date, with no
        // separator added.
        assertEquals(activity.getString(R.string.published_on) + "Apr 14, 2024", text(videos.getChildAt(1), R.id.dateTV));

        videos.getChildAt(1).performClick();
        YouTubePlayerActivity player = Screens.next(activity, YouTubePlayerActivity.class);
        assertEquals("ChoirSpec02", player.getIntent().getStringExtra("INTENT_VIDEO_ID"));
        // The player loads the YouTube embed URL for the id from the intent, with autoplay=1
        // appended.
        assertEquals("https://www.youtube.com/embed/ChoirSpec02?autoplay=1",
                shadowOf((WebView) player.findViewById(R.id.youtubePlayerView)).getLastLoadedUrl());
    }

    /** News & events lists the events endpoint; tapping one shows its details. */
    @Test
    public void eventsDialog() throws Exception {
        MainActivity activity = Screens.home();
        Screens.open(activity, R.string.news_events);
        RecyclerView list = (RecyclerView) Pages.page(activity, EventsFragment.class).findViewById(R.id.recyclerviewEvents);
        TestServer.waitFor(() -> list.getChildCount() > 1);
        assertEquals(4, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        LocalDate today = LocalDate.now();
        // The day cell is zero-padded to two digits, so day 5 shows "05".
        assertEquals(String.format("%02d", today.getDayOfMonth()), text(first, R.id.eventDayTV));
        assertEquals("Sunday Worship Service", text(first, R.id.eventTitleTV));
        // With Locale.US, %tB gives the full English month name, followed by a comma and the year.
        assertEquals(String.format(Locale.US, "%tB, %d", today, today.getYear()), text(first, R.id.eventDateTV));

        first.performClick();
        // dialog() joins the title and message with "|". The message's blank lines come from the
        // double newlines in the expected text.
        assertEquals("Sunday Worship Service|Venue: Main Hall\n\nEvent Start Date: " + today + "\n\nEvent Time: 09:00 AM", dialog());
    }

    /** The events page's button opens the calendar; today's event is marked on the grid and a tap shows it. */
    @Test
    public void calendarDayEvent() throws Exception {
        MainActivity activity = Screens.home();
        Screens.open(activity, R.string.news_events);
        View page = Pages.page(activity, EventsFragment.class);
        // The calendar button is pressed only after the events list has an adapter, meaning the
        // events have been handled.
        TestServer.waitFor(() -> ((RecyclerView) page.findViewById(R.id.recyclerviewEvents)).getAdapter() != null);
        page.findViewById(R.id.fab).performClick();

        GridView grid = (GridView) Screens.next(activity, DisplayCalandarEventsActivity.class).findViewById(R.id.gv_calendar);
        Screens.settle(100);
        // CalendarAdapter.dayStrings holds the grid's days as ISO strings, the same form
        // LocalDate.toString gives, so this finds today's grid position.
        int today = CalendarAdapter.dayStrings.indexOf(LocalDate.now().toString());
        // GridView children cover only the visible cells, so the position is offset by the first
        // visible one; position 20 with 0 visible first gives child 20.
        View cell = grid.getChildAt(today - grid.getFirstVisiblePosition());
        assertEquals(String.valueOf(LocalDate.now().getDayOfMonth()), text(cell, R.id.date));
        // The rounded_celll background marks a day that has an event.
        assertEquals(R.drawable.rounded_celll, shadowOf(cell.getBackground()).getCreatedFromResId());
        // The id argument is not checked here, so 0 is passed.
        grid.performItemClick(cell, today, 0);
        assertEquals("Date: " + LocalDate.now() + "|Event: Sunday Worship Service\n\nVenue: Main Hall\n\nEvent Time: 09:00 AM", dialog());
    }
}
