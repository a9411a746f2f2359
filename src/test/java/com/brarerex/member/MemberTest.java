/*
 * Drives member screens against the test server: login, skipping login, logout from the drawer,
 * exit by back presses, the profile and the attendance chart. Each test starts on a fresh login
 * screen. submit fills the ID and password fields and clicks, while logIn also waits for the login
 * screen to finish and returns the MainActivity it started. Login state is read back from
 * PreferenceStore keys, and the drawer header is read through the list's header adapter. Member
 * CTM1001 has attendance data; CTM1002 has none.
 */
package com.brarerex.member;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.brarerex.R;
import com.brarerex.Screens;
import com.brarerex.TestServer;
import com.brarerex.model.DrawerListItem;
import com.brarerex.ui.BarChartAttedanceActivity;
import com.brarerex.ui.LoginActivity;
import com.brarerex.ui.MainActivity;
import com.brarerex.ui.ProfileActivity;
import com.brarerex.utils.PreferenceStore;
import com.github.mikephil.charting.data.BarData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static com.brarerex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login (member, wrong password, skip, form checks), logout and exit, the profile and the attendance chart. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MemberTest {

    @Rule
    public final TestServer server = new TestServer();
    /**
     * Rebuilt in setUp, so every test gets its own login screen.
     */
    private LoginActivity login;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Only fills the fields and clicks; it does not wait for any answer.
     */
    private void submit(String ctmId, String password) {
        ((EditText) login.findViewById(R.id.CTMIDET)).setText(ctmId);
        ((EditText) login.findViewById(R.id.passwordET)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    private MainActivity logIn(String ctmId, String password) throws Exception {
        submit(ctmId, password);
        // The login screen finishes only after a successful login, so this wait marks the end of
        // the round trip.
        TestServer.waitFor(() -> login.isFinishing());
        return Screens.next(login, MainActivity.class);
    }

    private static View header(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // A ListView with a header view wraps its adapter in a HeaderViewListAdapter, whose
        // position 0 is the header itself.
        return ((HeaderViewListAdapter) drawer.getAdapter()).getView(0, null, drawer);
    }

    @Test
    public void loginStoresMemberAndShowsItInDrawerHeader() throws Exception {
        MainActivity main = logIn("CTM1001", "grace123");

        assertTrue(PreferenceStore.getBoolean(context, "SP_CT_LOGGED_IN"));
        assertEquals("CTM1001", PreferenceStore.getString(context, "SP_LOGIN_CTMID"));
        View header = header(main);
        assertEquals("John Samuel", text(header, R.id.name));
        assertEquals("9000000001", text(header, R.id.mobile));
        assertEquals("CTM1001", text(header, R.id.ctmIDTV));
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() throws Exception {
        submit("CTM1001", "wrong-pass");
        // Waits until the error text appears anywhere in the screen's view tree.
        TestServer.waitFor(() -> Screens.shows(login.getWindow().getDecorView(), "Invalid Credentials!!"));

        assertFalse(login.isFinishing());
        assertFalse(PreferenceStore.getBoolean(context, "SP_CT_LOGGED_IN"));
    }

    @Test
    public void skipOpensMainWithoutMember() {
        login.findViewById(R.id.skipTV).performClick();

        // Skipping finishes the login screen at once, with no request to wait for.
        assertTrue(login.isFinishing());
        MainActivity main = Screens.next(login, MainActivity.class);
        assertNull(PreferenceStore.getString(context, "SP_LOGIN_CTMID"));
        // Without a member the header has no name view at all, so findViewById returns null.
        assertNull(header(main).findViewById(R.id.name));
    }

    @Test
    public void loginFormReportsFirstBadFieldAndSendsNothing() {
        EditText id = (EditText) login.findViewById(R.id.CTMIDET);
        EditText password = (EditText) login.findViewById(R.id.passwordET);
        String required = login.getString(R.string.error_field_required);

        // Fields are checked in order and only the first bad one gets an error: an empty ID is
        // reported even though the password is valid.
        submit("", "grace123");
        assertEquals(required, id.getError());
        assertNull(password.getError());
        submit("CTM1001", "");
        // Resubmitting with a valid ID clears its earlier error.
        assertNull(id.getError());
        assertEquals(required, password.getError());
        // A four-character password fails the length check rather than the required check.
        submit("CTM1001", "abcd");
        assertEquals(login.getString(R.string.error_password_too_password), password.getError());

        // Running the main looper lets any posted dialog appear; finding none means no loader was
        // shown for these submits.
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutRowClearsLoginAndFinishes() throws Exception {
        MainActivity main = logIn("CTM1001", "grace123");
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // getCount includes the header, so the last position is the final item, the logout row
        // with type 15.
        int logout = drawer.getCount() - 1;
        assertEquals(15, ((DrawerListItem) drawer.getItemAtPosition(logout)).type);

        // Clicks by position and id directly, with no row view.
        drawer.performItemClick(null, logout, logout);
        // Logout asks for confirmation; the positive button clears both stored values and finishes
        // the screen.
        Screens.tapAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertFalse(PreferenceStore.getBoolean(context, "SP_CT_LOGGED_IN"));
        assertNull(PreferenceStore.getString(context, "SP_LOGIN_CTMID"));
    }

    @Test
    public void backOpensDrawerThenConfirmsExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.onBackPressed();
        // Opening the drawer is animated; settling, scrolling and idling let it reach the open
        // state.
        Screens.settle(1000);
        drawerLayout.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the drawer already open, back asks to exit instead, and confirming finishes the
        // screen.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Screens.tapAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileFromDrawerHeaderShowsMemberThenAttendanceBars() throws Exception {
        MainActivity main = logIn("CTM1001", "grace123");
        header(main).findViewById(R.id.profileLayout).performClick();
        ProfileActivity profile = Screens.next(main, ProfileActivity.class);
        View screen = profile.getWindow().getDecorView();
        // Profile data loads in the background, so the wait ends once the name appears and the
        // other fields are read after it.
        TestServer.waitFor(() -> text(screen, R.id.memberName).equals("John Samuel"));
        assertEquals("CTM1001", text(screen, R.id.templeID));
        assertEquals("9000000001", text(screen, R.id.tvNumber1));
        assertEquals("4 Church Street, Guntur", text(screen, R.id.permanentAddressTV));
        assertEquals("14-Jun-2015", text(screen, R.id.joinedDateTV));

        profile.findViewById(R.id.brarerexAttendenceBtn).performClick();
        BarChartAttedanceActivity attendance = Screens.next(profile, BarChartAttedanceActivity.class);
        View chart = attendance.findViewById(R.id.bargraph);
        // The chart keeps its data in a private field, read by reflection; that field stays null
        // until attendance data is applied.
        TestServer.waitFor(() -> ReflectionHelpers.getField(chart, "data") != null);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, attendance.findViewById(R.id.noDataTV).getVisibility());
        BarData data = ReflectionHelpers.getField(chart, "data");
        assertEquals(3, data.getEntryCount());
        assertEquals(75f, data.getValue(0), 0f);
        assertEquals(68f, data.getValue(1), 0f);
        assertEquals(80f, data.getValue(2), 0f);
    }

    @Test
    public void attendanceWithoutDataShowsNoDataView() throws Exception {
        logIn("CTM1002", "mercy456");
        // Built with no extras, yet the screen shows CTM1002, so it takes the member from the
        // login stored just before.
        BarChartAttedanceActivity attendance = Robolectric.buildActivity(BarChartAttedanceActivity.class).setup().get();
        TestServer.waitFor(() -> Screens.shows(attendance.getWindow().getDecorView(), "Data not available!!"));
        View chart = attendance.findViewById(R.id.bargraph);
        assertEquals(View.VISIBLE, attendance.findViewById(R.id.noDataTV).getVisibility());
        assertEquals(View.GONE, chart.getVisibility());
        assertNull(ReflectionHelpers.getField(chart, "data"));
        assertEquals("Member ID:\nCTM1002", text(attendance.getWindow().getDecorView(), R.id.ctmIDTV));
    }
}
