/*
 * Checks the home screen's navigation drawer. Each test builds a home screen and drives its drawer
 * ListView through Screens helpers, then reads the shown fragment, the checked row, the action bar
 * title and any started activity. Position 0 is the header, so item positions run one ahead of the
 * row indexes. The logout row depends on the logged-in flag stored before the screen is built.
 */
package com.brarerex.main;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.brarerex.R;
import com.brarerex.Screens;
import com.brarerex.TestServer;
import com.brarerex.model.DrawerListItem;
import com.brarerex.ui.BibleActivity;
import com.brarerex.ui.MainActivity;
import com.brarerex.ui.fragments.AboutBrarerexFragment;
import com.brarerex.ui.fragments.ServicesFragment;
import com.brarerex.utils.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's rows: pages by type past the header row, repeated taps, the logout row. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DrawerRulesTest {

    /**
     * As a JUnit rule the server wraps every test method in this class.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void rowsOpenPagesByTypePastTheHeader() {
        MainActivity activity = Screens.home();
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        ShadowActivity shadow = shadowOf(activity);
        // The first row past the header is shown at start.
        Fragment start = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(start instanceof AboutBrarerexFragment);
        // Position 1, the first row past the header, is checked at start.
        assertTrue(list.isItemChecked(1));

        // The header row opens nothing.
        assertSame(start, Screens.tap(activity, 0));
        // getNextStartedActivity takes the intent off the queue, so null here means the header tap
        // started nothing.
        assertNull(shadow.getNextStartedActivity());

        // Row 10 (position 11) has type 13: services.
        Fragment services = Screens.tap(activity, 11);
        assertTrue(services instanceof ServicesFragment);
        assertEquals(activity.getString(R.string.services), activity.getSupportActionBar().getTitle().toString());
        assertTrue(list.isItemChecked(11));
        // A second tap on the same row does nothing.
        assertSame(services, Screens.tap(activity, 11));

        // The Bible row (position 4) opens its screen on every tap; the page stays.
        Screens.tap(activity, 4);
        // Taking the intent off the queue here means the check after the second tap sees only that
        // tap's intent.
        assertEquals(BibleActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The Bible row starts an activity instead of swapping pages, so the services fragment
        // stays in place.
        assertSame(services, Screens.tap(activity, 4));
        assertEquals(BibleActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutRowOnlyWhenLoggedIn() {
        String logout = RuntimeEnvironment.getApplication().getString(R.string.logout);
        ListView out = (ListView) Screens.home().findViewById(R.id.left_drawer);
        // Logged out there are 14 positions, header included, and the last one at 13 is not
        // logout.
        assertEquals(14, out.getCount());
        assertNotEquals(logout, ((DrawerListItem) out.getItemAtPosition(13)).name);

        // The flag is written before a fresh home screen is built, because the drawer rows are
        // read at creation; logged in, the drawer gains one row, with logout at position 14.
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "SP_CT_LOGGED_IN", true);
        ListView in = (ListView) Screens.home().findViewById(R.id.left_drawer);
        assertEquals(15, in.getCount());
        assertEquals(logout, ((DrawerListItem) in.getItemAtPosition(14)).name);
    }
}
