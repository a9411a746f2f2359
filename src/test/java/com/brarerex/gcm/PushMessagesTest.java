package com.brarerex.gcm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.TestServer;
import com.brarerex.stubs.LocalServer;
import com.brarerex.ui.MainActivity;
import com.brarerex.ui.PushNotificationListActivity;
import com.brarerex.utils.PreferenceStore;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the push service hands them to the app, and the token refresh. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushMessagesTest {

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
    public void eventPushIsStoredAndItsNotificationShowsTheEvent() throws Exception {
        PushDelivery.event(42, "Youth Camp");

        Intent open = PushDelivery.latestNotificationIntent();
        assertEquals(PushNotificationListActivity.class.getName(), open.getComponent().getClassName());
        PushNotificationListActivity activity = Robolectric.buildActivity(PushNotificationListActivity.class, open).setup().get();

        DialogFragment details = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NotificationDetailsFragment");
        TestServer.waitFor(() -> details.getView() != null);
        assertEquals("Youth Camp", ((TextView) details.getView().findViewById(R.id.titleTV)).getText().toString());
        assertEquals("Youth Camp for all", ((TextView) details.getView().findViewById(R.id.descriptionTV)).getText().toString());
        assertTrue(((TextView) details.getView().findViewById(R.id.startDateTV)).getText().toString().contains("01-May-2030"));
        assertTrue(((TextView) details.getView().findViewById(R.id.endDateTV)).getText().toString().contains("03-May-2030"));

        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> list.getChildCount() == 1);
        assertEquals("01-MAY-2030\nTO\n03-MAY-2030", ((TextView) list.getChildAt(0).findViewById(R.id.dateTV)).getText().toString());
    }

    @Test
    public void updatePushOpensHomeWithUpdatePromptToStore() throws Exception {
        PushDelivery.message("push_type", "update");

        Intent open = PushDelivery.latestNotificationIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Update Alert!", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brarerex", store.getDataString());
    }

    @Test
    public void otherPushOpensHomeWithoutPrompt() throws Exception {
        PushDelivery.message("push_type", "greeting");

        Intent open = PushDelivery.latestNotificationIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tokenRefreshRegistersTokenWithServer() throws Exception {
        PushDelivery.start(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);

        final Context context = RuntimeEnvironment.getApplication();
        TestServer.waitFor(() -> PreferenceStore.getBoolean(context, "brarerexSentTokenToServer"));
        List<Map<String, String>> forms = server.posted("gcm");
        assertEquals(1, forms.size());
        assertEquals(FirebaseInstanceId.getInstance().d(), forms.get(0).get("gcm_regid"));
    }
}
