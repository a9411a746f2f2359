/*
 * Drives the home screen's drawer pages under Robolectric against a local server rule: each test
 * opens a page through Screens, types with Form.fill, taps a send button and compares the form the
 * server recorded for the action with the expected fields. The send helper chains the click, the
 * wait for the reply alert, its dismissal and the read of server.server.posted, so callers pass
 * only the button, action and reply text. loading and notLogged then check that no progress dialog
 * is left up and that typed personal data never reached the log. checkForm runs one fixed sequence
 * of empty, bad-email and blank-name submissions, reused for all four forms.
 */
package com.brarerex.drawer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.brarerex.R;
import com.brarerex.Screens;
import com.brarerex.TestServer;
import com.brarerex.ui.AddTestimonialActivity;
import com.brarerex.ui.ContactUsActivity;
import com.brarerex.ui.DisplayAccountDetailsActivity;
import com.brarerex.ui.MainActivity;
import com.brarerex.ui.fragments.ServicesFragment;
import com.squareup.okhttp.ConnectionPool;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's prayer request, sponsor, testimonies, services, newsletter and contact pages, from the home
 * screen, against the local server; then the checks of their forms.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DrawerPagesTest {

    // The name field first and the email field second in each.
    private static final int[] PRAYER = {R.id.nameET, R.id.emailET, R.id.phoneEdtTxt, R.id.countryET, R.id.messageET};
    /**
     * Four fields only: Form.fill walks the ids, so a fifth text passed with this array, as in
     * serverErrorPages and checkForm, is never typed.
     */
    private static final int[] SUBSCRIBE = {R.id.nameET, R.id.emailET, R.id.phoneEdtTxt, R.id.addressSubscribeET};
    /**
     * The contact form has its own ids but keeps the name-then-email order that checkForm relies
     * on when it reads fields[1] as the email.
     */
    private static final int[] CONTACT = {R.id.nameContactEdtTxt, R.id.emailContactEdtTxt, R.id.phoneContactEdtTxt,
            R.id.subjectContactEdtTxt, R.id.messageContactEdtTxt};
    /**
     * Typed order is name, email, phone, address, text; the server receives them as tb_name,
     * tb_email, tb_number, tb_location and tb_testimonial.
     */
    private static final int[] TESTIMONY = {R.id.nameTestimonialEdtTxt, R.id.emailTestimonialEdtTxt,
            R.id.phoneTestimonialEdtTxt, R.id.addressTestimonialEdtTxt, R.id.writeTestimonialEdtTxt};

    /**
     * Shared by sendsPrayerRequest and the retry in formsCheckFieldsAndShowRefusals, which both
     * wait for this exact alert text.
     */
    private static final String PRAYER_REPLY = "Your prayer request has been received. We are praying for you.";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule
     * instance.
     */
    @Rule
    public final TestServer server = new TestServer();
    /**
     * Kept beside the activity so listsAndAddsTestimony can pause, stop, restart and resume the
     * home screen around the testimony form.
     */
    private ActivityController<MainActivity> home;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so the drawer's pages can
        // be opened at once.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        activity = home.get();
    }

    /** Taps send, waits for the reply and confirms it; returns what the server holds for the action. */
    private String send(View root, int button, String action, String reply) throws Exception {
        // The order matters: the alert is tapped only after waitFor has seen the expected reply,
        // and the server is read only after that, so the returned text covers a finished request.
        root.findViewById(button).performClick();
        TestServer.waitFor(() -> reply.equals(Screens.alertMessage()));
        Screens.tapAlert(DialogInterface.BUTTON_POSITIVE);
        // posted gives one map per form received for the action; its toString is what the tests
        // compare, so their expected strings follow the printed key order, as in
        // "[{action=subscribe, email=...}]".
        return server.server.posted(action).toString();
    }

    /** Whether the loader of a form is showing. */
    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts only while isShowing is true, so a loader that was shown and then
            // dismissed gives false.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /** No log line holds the text. */
    private static void notLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log line itself is the failure message, so a failing run shows which line held
            // the text.
            assertFalse(item.msg, item.msg.contains(text));
        }
    }

    @Test
    public void sendsPrayerRequest() throws Exception {
        // Cleartext requests find no server here: the form must go over https.
        System.setProperty("http.proxyPort", "1");
        View page = Screens.open(activity, R.string.prayer_request).getView();
        // Texts go into PRAYER's ids in order: name, email, phone, country, message.
        Form.fill(page, PRAYER, "Anna Mary", "anna@mail.example", "9876543210", "India", "Pray for my exams & health");
        ((AppCompatSpinner) page.findViewById(R.id.thePrayerNeed)).setSelection(2);
        // Runs the main looper's pending work so the spinner's choice, position 2, posted as
        // prayer_need=Healing, is settled before the button is tapped.
        shadowOf(getMainLooper()).idle();
        assertEquals("[{action=prayer_request, name=Anna Mary, number=9876543210, email=anna@mail.example, "
                + "country=India, prayer_need=Healing, message=Pray for my exams & health}]", send(page, R.id.submitButton,
                "prayer_request", PRAYER_REPLY));
        // A successful send clears the form, shown here by the empty name field.
        assertEquals("", Form.field(page, R.id.nameET).getText().toString());
        // The phone number typed above must not appear in any log line.
        notLogged("9876543210");
    }

    @Test
    public void subscribesToNewsletter() throws Exception {
        View page = Screens.open(activity, R.string.newsletters).getView();
        Form.fill(page, SUBSCRIBE, "John Peter", "john@mail.example", "9123456780", "12 Church Road");
        ((RadioButton) page.findViewById(R.id.subscribeHTMLRB)).setChecked(true);
        assertEquals("[{action=subscribe, email=john@mail.example, name=John Peter, number=9123456780, "
                + "address=12 Church Road, email_preference=HTML}]", send(page, R.id.submitButton, "subscribe",
                "Thank you for subscribing."));
        // After success the email field is empty again.
        assertEquals("", Form.field(page, R.id.emailET).getText().toString());
        notLogged("9123456780");
    }

    /** An error page from the server: the forms hide the loader and say so, keeping the text; testimonies offer refresh. */
    @Test
    public void serverErrorPages() throws Exception {
        // Each action is set to fail before any page opens, covering the two forms below and the
        // testimonies list fetched at the end.
        server.server.fail("prayer_request");
        server.server.fail("subscribe");
        server.server.fail("testimonial");
        for (int title : new int[]{R.string.prayer_request, R.string.newsletters}) {
            View page = Screens.open(activity, title).getView();
            // The same five texts serve both forms; SUBSCRIBE takes only the first four, so its
            // address gets "India" and "Hello" is dropped.
            Form.fill(page, title == R.string.prayer_request ? PRAYER : SUBSCRIBE, "Anna", "anna@mail.example", "98765", "India", "Hello");
            page.findViewById(R.id.submitButton).performClick();
            // The error page is reported with the no_connection_message text.
            TestServer.waitFor(() -> activity.getString(R.string.no_connection_message).equals(Screens.alertMessage()));
            // The loader must already be gone while the alert is up.
            assertFalse(loading());
            Screens.tapAlert(DialogInterface.BUTTON_POSITIVE);
            // The typed text survives the failure: the name still reads "Anna".
            assertEquals("Anna", Form.field(page, R.id.nameET).getText().toString());
        }
        View page = Screens.open(activity, R.string.testimonies).getView();
        // With the list request failing, the page ends with the refresh button visible, the
        // spinner gone and no adapter set.
        TestServer.waitFor(() -> page.findViewById(R.id.refreshButton).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(((RecyclerView) page.findViewById(R.id.testimonialRecyclerview)).getAdapter());
    }

    /** Leaving the prayer page while its request is out: the request is still made, and the answer does not crash. */
    @Test
    public void leavesPrayerPageWhileSending() throws Exception {
        View page = Screens.open(activity, R.string.prayer_request).getView();
        Form.fill(page, PRAYER, "Anna Mary", "anna@mail.example", "9876543210", "India", "Pray for us");
        page.findViewById(R.id.submitButton).performClick();
        // commitNow swaps the page out at once, while the request started by the click is still
        // out.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ServicesFragment()).commitNow();
        TestServer.waitFor(() -> !loading());
        // The sleep and settle give the late answer time to arrive and its callbacks time to run
        // after the page has left, so a crash there fails the test.
        Thread.sleep(300);
        Screens.settle(100);
        // Exactly one request reached the server even though the page left.
        assertEquals(1, server.server.posted("prayer_request").size());
    }

    @Test
    public void mapsChurchAndSendsContactForm() throws Exception {
        View page = Screens.open(activity, R.string.contact_us).getView();
        shadowOf(getMainLooper()).idle();
        // Screens.shows looks for this text in the page: a map at 17.48657, 78.36698, zoom 15,
        // with one marker titled by map_brarerex_temple.
        assertTrue(Screens.shows(page, "Map at 17.48657, 78.36698, zoom 15.0\nMarker: "
                + activity.getString(R.string.map_brarerex_temple) + " (17.48657, 78.36698)"));

        page.findViewById(R.id.fab).performClick();
        // The floating button starts ContactUsActivity; Screens.next gives that started activity.
        Activity form = Screens.next(activity, ContactUsActivity.class);
        View root = form.findViewById(R.id.rootView);
        Form.fill(root, CONTACT, "Paul Das", "paul@mail.example", "9988776655", "Visit", "When do you meet?");
        System.setProperty("http.proxyPort", "1"); // plain http reaches no server: the form goes over https
        // Evicting pooled connections makes the send open a new connection after the proxy
        // property is set instead of reusing an earlier one.
        ConnectionPool.getDefault().evictAll();
        assertEquals("[{action=contact, name=Paul Das, number=9988776655, email=paul@mail.example, subject=Visit, "
                + "message=When do you meet?}]", send(root, R.id.button_ContactSubmit, "contact",
                "Thank you for contacting us. We will get back to you soon."));
        // A successful contact send finishes the form activity.
        assertTrue(form.isFinishing());
        notLogged("Paul");
    }

    @Test
    public void loadsDonationPageAndOpensAccountDetails() {
        View page = Screens.open(activity, R.string.sponsor_donation).getView();
        WebView webView = (WebView) page.findViewById(R.id.sponoserWebView);
        ShadowWebView web = shadowOf(webView);
        // The page loads a fixed https address with JavaScript enabled.
        assertEquals("https://www.church.example/donate/", web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The loader shows until the page has finished.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("BaseFragment"));
        // The shadow web view does not finish pages on its own, so the test calls the client's
        // onPageFinished; after idling, the fragment tagged BaseFragment in the framework fragment
        // manager is gone.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("BaseFragment"));

        // The floating button opens DisplayAccountDetailsActivity, which shows the account_details
        // text.
        page.findViewById(R.id.fab).performClick();
        Activity details = Screens.next(activity, DisplayAccountDetailsActivity.class);
        assertTrue(Screens.shows(details.findViewById(R.id.rootView), details.getString(R.string.account_details)));
    }

    @Test
    public void addsServiceToCalendarOnNextSunday() {
        View page = Screens.open(activity, R.string.services).getView();
        // The first tap's alert is refused with the negative button, so no activity may start.
        page.findViewById(R.id.service4).performClick();
        Screens.tapAlert(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        page.findViewById(R.id.service4).performClick();
        // The second tap shows add_service_desc, and the positive button starts the calendar
        // insert.
        assertEquals(activity.getString(R.string.add_service_desc), Screens.alertMessage());
        Screens.tapAlert(DialogInterface.BUTTON_POSITIVE);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        // Title and location come from the fourth service's fixed text and from brarerex_address.
        assertEquals("Example Church - 4th Service", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(activity.getString(R.string.brarerex_address), insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        long end = insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
        // The event starts on a Sunday at 17:30, that is 17 * 60 + 30 = 1050 minutes into the day.
        assertEquals(Calendar.SUNDAY, begin.get(Calendar.DAY_OF_WEEK));
        assertEquals(17 * 60 + 30, begin.get(Calendar.HOUR_OF_DAY) * 60 + begin.get(Calendar.MINUTE));
        // The duration is rounded to whole minutes, so an end 90 minutes and a few milliseconds
        // later still counts as 90.
        assertEquals(90, Math.round((end - begin.getTimeInMillis()) / 60000.0));
        long ahead = begin.getTimeInMillis() - System.currentTimeMillis();
        // The start lies in the future but at most 604,800,000 ms (seven days) ahead: run on a
        // Sunday at 18:00, it must be the next Sunday's 17:30, 6 days 23.5 hours away.
        assertTrue(ahead > 0 && ahead <= 7 * 24 * 3600 * 1000L);
    }

    private RecyclerView showList() throws Exception {
        RecyclerView list = (RecyclerView) Screens.open(activity, R.string.testimonies).getView()
                .findViewById(R.id.testimonialRecyclerview);
        // Waits until at least one row is laid out, not just until an adapter is set.
        TestServer.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void listsAndAddsTestimony() throws Exception {
        RecyclerView list = showList();
        // The list shows three testimonies, the first by Ruth Paul.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(Screens.shows(list.getChildAt(0), "Ruth Paul"));

        ((View) list.getParent()).findViewById(R.id.fab).performClick();
        home.pause().stop(); // the form covers the home screen until it closes
        Activity form = Screens.next(activity, AddTestimonialActivity.class);
        View root = form.findViewById(R.id.rootView);
        Form.fill(root, TESTIMONY, "Mary Grace", "mary@mail.example", "9000000001", "Warangal", "God answered our prayer.");
        // The testimony keys carry a tb_ prefix, and the address is sent as tb_location.
        assertEquals("[{action=add_testimonial, tb_name=Mary Grace, tb_number=9000000001, tb_location=Warangal, "
                + "tb_email=mary@mail.example, tb_testimonial=God answered our prayer.}]", send(root,
                R.id.button_TestimonailSubmit, "add_testimonial", "Thank you for sharing your testimonial."));
        assertTrue(form.isFinishing());
        // Brings the home screen back to resumed before its drawer is used again.
        home.restart().resume();

        // Back on the home screen the page is opened again: the new testimony comes first.
        Screens.open(activity, R.string.services);
        // Opening services first replaces the testimonies page, so this opens a fresh one that
        // fetches the list again: now four items, the new testimony first.
        list = showList();
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(Screens.shows(list.getChildAt(0), "Mary Grace"));
        assertTrue(Screens.shows(list.getChildAt(0), "God answered our prayer."));
    }

    /**
     * Empty form: the required fields show the given errors. A bad email shows its error and nothing
     * goes out. A blank name passes the form but the server refuses it (result 0): its message shows
     * and the form stays as typed.
     */
    private void checkForm(View root, int button, String action, int[] fields, String... errors) throws Exception {
        // Step one, an empty form: errors[i] is checked against fields[i], and null means that
        // field shows no error.
        root.findViewById(button).performClick();
        for (int i = 0; i < errors.length; i++) {
            assertEquals(errors[i], Form.error(root, fields[i]));
        }
        // The fourth text is empty: country, address, subject or address, each a field with a null
        // error in every call, so leaving it blank does not block the send.
        String[] texts = {"Anna", "anna@mail", "98765", "", "Hello"};
        Form.fill(root, fields, texts);
        root.findViewById(button).performClick();
        // "anna@mail" is rejected; fields[1] is the email field in every array.
        assertEquals("Please enter valid Email", Form.error(root, fields[1]));
        // A single space: the name is not empty, so the form sends, and the server's refusal is
        // what is checked next.
        texts[0] = " ";
        texts[1] = "anna@mail.example";
        Form.fill(root, fields, texts);
        root.findViewById(button).performClick();
        // String.valueOf turns a missing alert message into "null", so the check keeps waiting
        // instead of throwing before the alert appears.
        TestServer.waitFor(() -> String.valueOf(Screens.alertMessage()).startsWith("Please fill in"));
        Screens.tapAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("98765", Form.field(root, fields[2]).getText().toString());
        // The refusal leaves the screen open; for the drawer pages the context is MainActivity
        // itself.
        assertFalse(((Activity) root.getContext()).isFinishing());
        // The refused request is not among the posted forms for the action.
        assertTrue(server.server.posted(action).isEmpty());
    }

    @Test
    public void formsCheckFieldsAndShowRefusals() throws Exception {
        View page = Screens.open(activity, R.string.prayer_request).getView();
        // Prayer form: email and country may be empty; name, phone and message may not.
        checkForm(page, R.id.submitButton, "prayer_request", PRAYER,
                "Please enter Name", null, "Please enter phone number", null, "Please enter prayer message");
        // Prayer need left at position 0 (none chosen) is sent empty.
        Form.field(page, R.id.nameET).setText("Anna");
        // After checkForm the name is " " and the email valid; with the name set to "Anna" the
        // same form now goes through.
        send(page, R.id.submitButton, "prayer_request", PRAYER_REPLY);
        // The spinner was never touched, so position 0 is sent as an empty prayer_need.
        assertEquals("", server.server.posted("prayer_request").get(0).get("prayer_need"));

        page = Screens.open(activity, R.string.newsletters).getView();
        // The newsletter form also requires the email; its address may stay empty.
        checkForm(page, R.id.submitButton, "subscribe", SUBSCRIBE,
                "Please enter Name", "Please enter Email", "Please enter Mobile Number", null);

        // The contact form is built directly here rather than reached through the map page.
        Activity form = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        checkForm(form.findViewById(R.id.rootView), R.id.button_ContactSubmit, "contact", CONTACT,
                "Please enter Name", null, "Please enter phone number", null, "Please enter message");

        form = Robolectric.buildActivity(AddTestimonialActivity.class).setup().get();
        checkForm(form.findViewById(R.id.rootView), R.id.button_TestimonailSubmit, "add_testimonial", TESTIMONY,
                "Please enter Name", null, "Please enter phone number", null, "Please write your testimonial");
    }

    /**
     * A send that fails (an error page, no server at all) hides the loader and leaves the
     * form open; the contact form says why.
     */
    @Test
    public void formsSurviveFailedSends() throws Exception {
        // Both actions fail with an error page first; closing the server later makes the third
        // send find no server at all.
        server.server.fail("contact");
        server.server.fail("add_testimonial");
        View contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get().findViewById(R.id.rootView);
        View testimony = Robolectric.buildActivity(AddTestimonialActivity.class).setup().get().findViewById(R.id.rootView);
        Form.fill(contact, CONTACT, "Paul Das", "paul@mail.example", "9988776655", "Visit", "When do you meet?");
        Form.fill(testimony, TESTIMONY, "Mary Grace", "mary@mail.example", "9000000001", "Warangal", "Amen.");
        // Each form is filled once and stays filled across its failed sends.
        failSend(contact, R.id.button_ContactSubmit);
        failSend(testimony, R.id.button_TestimonailSubmit);
        server.server.close();
        failSend(contact, R.id.button_ContactSubmit);
    }

    private static void failSend(View root, int button) throws Exception {
        root.findViewById(button).performClick();
        // The loader going away marks the failed send as over.
        TestServer.waitFor(() -> !loading());
        // Only the contact form is checked for the no_connection_message alert, which is dismissed
        // before the next send.
        if (button == R.id.button_ContactSubmit) {
            assertEquals(root.getContext().getString(R.string.no_connection_message), Screens.alertMessage());
            Screens.tapAlert(DialogInterface.BUTTON_POSITIVE);
        }
        // The form stays open after the failure.
        assertFalse(((Activity) root.getContext()).isFinishing());
    }
}
