/*
 * Checks the home screen's options menu: the live stream item and the notifications item. Live
 * stream tests click the item, wait on the background answer, then read the started intent or the
 * loader dialog. The notifications test stores push events through PushDelivery and reads them
 * back in the list screen. The database is reset before each test, so the list starts empty.
 */
package com.brarerex.main;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarerex.R;
import com.brarerex.Screens;
import com.brarerex.TestServer;
import com.brarerex.gcm.PushDelivery;
import com.brarerex.ui.MainActivity;
import com.brarerex.ui.PushNotificationListActivity;
import com.brarerex.ui.YouTubePlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.brarerex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's menu: live stream and notifications. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainMenuTest {

    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() throws Exception {
        PushDelivery.freshDatabase();
    }

    @Test
    public void liveStreamPlaysFirstStreamOfLiveEndpoint() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.liveStreaming);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // finds it.
        TestServer.waitFor(() -> shadow.peekNextStartedActivity() != null);

        Intent player = shadow.getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the stream's video id in the INTENT_VIDEO_ID extra.
        assertEquals("SundayLive01", player.getStringExtra("INTENT_VIDEO_ID"));
    }

    /** No stream live (an empty or missing list) or an error page: the loader goes and nothing opens. */
    @Test
    public void liveStreamWithoutStreamOrWithErrorPageOnlyHidesLoader() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three answers without a usable stream: an empty Live array, no Live key at all, and a
        // body that is not JSON.
        for (String answer : new String[]{"{\"Live\": []}", "{}", "<html>Service Unavailable</html>"}) {
            // Each pass replaces the live answer before the same screen clicks the item again.
            server.write("live", answer);
            shadowOf(activity).clickMenuItem(R.id.liveStreaming);
            // Read straight after the click, the latest dialog is the loader that this click
            // showed; the lambda needs it in a final local.
            final Dialog loader = ShadowDialog.getLatestDialog();
            TestServer.waitFor(() -> !loader.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void notificationsListStoredEvents() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.notifications);

        // Nothing stored yet: the empty list offers its refresh button.
        PushNotificationListActivity empty = Screens.next(activity, PushNotificationListActivity.class);
        final View refresh = empty.findViewById(R.id.refreshButton);
        TestServer.waitFor(() -> refresh.getVisibility() == View.VISIBLE);

        PushDelivery.event(7, "Revival Night");
        PushDelivery.event(8, "Youth Camp");
        // A new list screen built from the same intent loads the two events now stored, while the
        // empty screen is left as it was.
        PushNotificationListActivity list = Screens.build(empty.getIntent(), PushNotificationListActivity.class);
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView);
        // Rows appear only after a background load, so the wait covers both the adapter being set
        // and both children being laid out.
        TestServer.waitFor(() -> recycler.getAdapter() != null && recycler.getChildCount() == 2);
        assertEquals("Revival Night", text(recycler.getChildAt(0), R.id.titleTV));
        assertEquals("Youth Camp", text(recycler.getChildAt(1), R.id.titleTV));
        // Once rows are shown, the refresh button is no longer visible.
        assertTrue(list.findViewById(R.id.refreshButton).getVisibility() != View.VISIBLE);
    }
}
