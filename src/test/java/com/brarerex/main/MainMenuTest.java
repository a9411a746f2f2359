package com.brarerex.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.TestServer;
import com.brarerex.gcm.PushDelivery;
import com.brarerex.stubs.LocalServer;
import com.brarerex.ui.MainActivity;
import com.brarerex.ui.PushNotificationListActivity;
import com.brarerex.ui.YouTubePlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's menu: live stream and notifications. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainMenuTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        PushDelivery.freshDatabase();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void liveStreamPlaysFirstStreamOfLiveEndpoint() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.liveStreaming);
        TestServer.waitFor(() -> shadow.peekNextStartedActivity() != null);

        Intent player = shadow.getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("SundayLive01", player.getStringExtra("INTENT_VIDEO_ID"));
    }

    @Test
    public void notificationsListStoredEvents() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.notifications);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushNotificationListActivity.class.getName(), open.getComponent().getClassName());

        // Nothing stored yet: the empty list offers its refresh button.
        PushNotificationListActivity empty = Robolectric.buildActivity(PushNotificationListActivity.class, open).setup().get();
        final View refresh = empty.findViewById(R.id.refreshButton);
        TestServer.waitFor(() -> refresh.getVisibility() == View.VISIBLE);

        PushDelivery.event(7, "Revival Night");
        PushDelivery.event(8, "Youth Camp");
        PushNotificationListActivity list = Robolectric.buildActivity(PushNotificationListActivity.class, open).setup().get();
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> recycler.getAdapter() != null && recycler.getChildCount() == 2);
        assertEquals("Revival Night", ((TextView) recycler.getChildAt(0).findViewById(R.id.titleTV)).getText().toString());
        assertEquals("Youth Camp", ((TextView) recycler.getChildAt(1).findViewById(R.id.titleTV)).getText().toString());
        assertTrue(list.findViewById(R.id.refreshButton).getVisibility() != View.VISIBLE);
    }
}
