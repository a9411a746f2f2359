/*
 * Hands push messages to the app as the push service would, through PushDelivery, and follows each
 * notification's content intent into the activity it opens with Screens.build. An @Before step
 * clears AppDatabase's static database so events stored by one test do not show in the next. The
 * event test checks the details dialog and the list rows; the update and greeting tests check
 * whether the home screen prompts for the store. The token tests run RegistrationIntentService by
 * hand and check the form posted to the server and the brarerexSentTokenToServer preference.
 */
package com.brarerex.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.brarerex.R;
import com.brarerex.Screens;
import com.brarerex.TestServer;
import com.brarerex.ui.MainActivity;
import com.brarerex.ui.PushNotificationListActivity;
import com.brarerex.utils.PreferenceStore;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.brarerex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the push service hands them to the app, and the token refresh. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushMessagesTest {

    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() throws Exception {
        // Runs before any push in the test, so each test starts from an empty database.
        PushDelivery.freshDatabase();
    }

    @Test
    public void eventPushIsStoredAndItsNotificationShowsTheEvent() throws Exception {
        PushDelivery.event(41, "Men's Breakfast");
        // Two events, so their notifications can be told apart by EXTRA_NOTIFICATION_EVENT_ID.
        PushDelivery.event(42, "Youth Camp");

        // Asserts event 41 has exactly one notification of its own, apart from event 42's.
        PushDelivery.eventNotificationIntent(41);
        // Opening event 42's notification shows its details in the NotificationDetailsFragment
        // dialog.
        PushNotificationListActivity activity = Screens.build(PushDelivery.eventNotificationIntent(42), PushNotificationListActivity.class);

        DialogFragment details = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NotificationDetailsFragment");
        // The dialog's view exists only once the fragment is created, so the checks wait for it.
        TestServer.waitFor(() -> details.getView() != null);
        assertEquals("Youth Camp", text(details.getView(), R.id.titleTV));
        assertEquals("Youth Camp for all", text(details.getView(), R.id.descriptionTV));
        // 2030-05-01 is shown as 01-May-2030 in the details.
        assertTrue(text(details.getView(), R.id.startDateTV).contains("01-May-2030"));
        assertTrue(text(details.getView(), R.id.endDateTV).contains("03-May-2030"));

        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Both stored events are listed.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        // Both events share their dates, so the first row reads the same whichever event it holds;
        // in the list the month is upper case and the two dates stand on separate lines around TO.
        assertEquals("01-MAY-2030\nTO\n03-MAY-2030", text(list.getChildAt(0), R.id.dateTV));
    }

    @Test
    public void updatePushOpensHomeWithUpdatePromptToStore() throws Exception {
        PushDelivery.message("push_type", "update");

        MainActivity home = Screens.build(PushDelivery.latestNotificationIntent(), MainActivity.class);
        assertEquals("App Update Alert!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The positive button of the update alert opens the store page for com.brarerex.
        Screens.tapAlert(DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brarerex", store.getDataString());
    }

    @Test
    public void otherPushOpensHomeWithoutPrompt() throws Exception {
        PushDelivery.message("push_type", "greeting");

        Screens.build(PushDelivery.latestNotificationIntent(), MainActivity.class);
        // No alert was shown in this test: a greeting push opens home without a prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tokenRefreshRegistersTokenWithServer() throws Exception {
        // Starting the token-refresh service makes it start RegistrationIntentService, which
        // Robolectric only records; the test then builds and runs it itself.
        PushDelivery.start(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);

        final Context context = RuntimeEnvironment.getApplication();
        // The preference turning true marks that the token reached the server.
        TestServer.waitFor(() -> PreferenceStore.getBoolean(context, "brarerexSentTokenToServer"));
        List<Map<String, String>> forms = server.server.posted("gcm");
        assertEquals(1, forms.size());
        // Exactly one gcm form, carrying the current instance token as gcm_regid.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), forms.get(0).get("gcm_regid"));
    }

    /** The server answers an error page: the token counts as not sent and registration completes. */
    @Test
    public void tokenRefreshAnsweredWithErrorPageCompletesUnregistered() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Preset to true so the test can see the failed send turn it false.
        PreferenceStore.putBoolean(context, "brarerexSentTokenToServer", true);
        final List<Intent> completed = new ArrayList<>();
        // Collects the completion broadcasts sent through the local broadcast manager.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter("brarerexRegistrationComplete"));
        server.server.fail("gcm");
        // The token to send is passed in the RefreshToken extra.
        Intent registration = new Intent(context, RegistrationIntentService.class).putExtra("RefreshToken", "token-1");
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // Registration still completes, once, even though the server answered an error page.
        TestServer.waitFor(() -> completed.size() == 1);
        assertFalse(PreferenceStore.getBoolean(context, "brarerexSentTokenToServer"));
    }
}
