/*
 * Opens the sermons page from the home screen, waits for the list fetched from the test server,
 * then drives the fragment's MediaPlayer through play, pause and stop, checking after each step
 * the player's shadow state and the visible buttons in the bottom player and in the first row. The
 * media info registered for the first item's address gives Robolectric's player a duration, so
 * times and progress can be computed. The second test swaps the server's sermons body for unusable
 * answers and checks that the page falls back to its refresh button.
 */
package com.brarerex.drawer;

import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.brarerex.R;
import com.brarerex.Screens;
import com.brarerex.TestServer;
import com.brarerex.ui.custom.EqualizerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static com.brarerex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sermons: the server's list shows; a tap plays the audio; pause and stop change player and buttons. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SermonsTest {

    @Rule
    public final TestServer server = new TestServer();

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static EqualizerView equalizer(View item) {
        return (EqualizerView) item.findViewById(R.id.equalizerView);
    }

    @Test
    public void listsPlaysPausesAndStops() throws Exception {
        // A sermon of 1 h 2 min 5 s at the first item's address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.church.example/audio/grace.wav"),
                new ShadowMediaPlayer.MediaInfo(3725000, 0));
        Fragment fragment = Screens.open(Screens.home(), R.string.sermons);
        View page = fragment.getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerviewSermons);
        // Waits for the adapter and all three rows, so getChildAt(0) is the first sermon.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        View item = list.getChildAt(0);
        assertEquals("Grace for Every Day", text(item, R.id.titleTV));
        assertEquals("Published on Jan 07, 2024", text(item, R.id.postedDateTV));

        item.findViewById(R.id.playBtn).performClick();
        // Idling lets the click's queued main-thread work run before the player is checked.
        shadowOf(getMainLooper()).idle();
        // Reads the fragment's private mediaPlayer field, so the test depends on that field name.
        MediaPlayer player = ReflectionHelpers.getField(fragment, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(shown(page, R.id.playerLayout));
        assertEquals("Grace for Every Day", text(page, R.id.playerTitleTV));
        // 3725000 ms is 3725 s, that is 62 min 5 s, shown with hours as 1:02:05.
        assertEquals("1:02:05", text(page, R.id.playerTotalTime));
        assertTrue(shown(page, R.id.playerPauseBtn) && !shown(page, R.id.playerPlayBtn));
        // Rows are read again after each change so the checks see the row as it is now bound.
        item = list.getChildAt(0);
        assertTrue(equalizer(item).getPlaying() && shown(item, R.id.equalizerView) && shown(item, R.id.pauseBtn));

        // 75.5 s in (animation frames move the clock too, so count from the player's position):
        // the time reads 1:15 and the seek bar 2 %.
        Screens.settle(75500 - player.getCurrentPosition());
        assertEquals("1:15", text(page, R.id.playerCurrentTime));
        // The bar shows percent: 75500 / 3725000 is 2.03 %, kept as 2.
        assertEquals(2, ((SeekBar) page.findViewById(R.id.playerSeekBar)).getProgress());

        page.findViewById(R.id.playerPauseBtn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertTrue(shown(page, R.id.playerPlayBtn) && !shown(page, R.id.playerPauseBtn));
        item = list.getChildAt(0);
        assertTrue(!equalizer(item).getPlaying() && shown(item, R.id.equalizerView) && shown(item, R.id.playBtn));

        page.findViewById(R.id.playerStopBtn).performClick();
        shadowOf(getMainLooper()).idle();
        // After stop the shadow player is in END, the state after release, and the player layout
        // is hidden.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(!shown(page, R.id.playerLayout));
        item = list.getChildAt(0);
        assertTrue(!shown(item, R.id.equalizerView) && shown(item, R.id.playBtn));
    }

    /** An answer that is no list (an empty body, an error page): the spinner goes and the refresh button comes back. */
    @Test
    public void unusableAnswers() throws Exception {
        for (String body : new String[]{"", "<html>Server error</html>"}) {
            // Each body replaces the server's answer for the sermons request before the page is
            // opened again.
            server.write("sermons", body);
            View page = Screens.open(Screens.home(), R.string.sermons).getView();
            TestServer.waitFor(() -> shown(page, R.id.refreshButton) && !shown(page, R.id.progressBar));
            assertEquals(null, ((RecyclerView) page.findViewById(R.id.recyclerviewSermons)).getAdapter());
        }
    }
}
