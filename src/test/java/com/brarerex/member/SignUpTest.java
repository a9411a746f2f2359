/*
 * Drives sign-up from the login screen's register link through the OTP screen. The test server
 * records posted forms and holds the code sent to each mobile number. OTP tests read that code
 * from the server and submit it either typed or delivered by a simulated SMS broadcast. sendSms
 * builds a GSM SMS-DELIVER pdu whose sender and body are packed as 7-bit septets by pack. Form
 * tests check field errors and that no sign-up is posted.
 */
package com.brarerex.member;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.brarerex.R;
import com.brarerex.Screens;
import com.brarerex.TestServer;
import com.brarerex.ui.LoginActivity;
import com.brarerex.ui.OTPConfirmationActivity;
import com.brarerex.ui.RegistrationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up from the login screen, the OTP typed or read from an SMS, and the sign-up form's checks. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignUpTest {

    /**
     * The same number is signed up and then used to look up the code the server holds for it.
     */
    private static final String MOBILE = "9000000099";
    @Rule
    public final TestServer server = new TestServer();
    private RegistrationActivity registration;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a login screen and its register link, so registration is the
        // screen that link opened.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerTV).performClick();
        registration = Screens.next(login, RegistrationActivity.class);
    }

    private void submit(String email, String password, String mobile) {
        ((EditText) registration.findViewById(R.id.emailET)).setText(email);
        ((EditText) registration.findViewById(R.id.passwordET)).setText(password);
        ((EditText) registration.findViewById(R.id.mobileNumberET)).setText(mobile);
        registration.findViewById(R.id.registerBtn).performClick();
    }

    /**
     * Submits a valid form, waits for the registration screen to finish, and checks the first
     * posted sign-up's Email and that the OTP screen received the mobile number.
     */
    private OTPConfirmationActivity signUp() throws Exception {
        submit("new.member@church.example", "secret1", MOBILE);
        TestServer.waitFor(() -> registration.isFinishing());
        assertEquals("new.member@church.example", server.server.posted("signup").get(0).get("Email"));
        OTPConfirmationActivity otp = Screens.next(registration, OTPConfirmationActivity.class);
        assertEquals(MOBILE, otp.getIntent().getStringExtra("INTENT_MOBILE_NUMBER"));
        return otp;
    }

    private static void submitOtp(OTPConfirmationActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.enterOTPET)).setText(code);
        otp.findViewById(R.id.submitOTPBtn).performClick();
    }

    @Test
    public void signUpThenTypedOtpWrongThenRight() throws Exception {
        OTPConfirmationActivity otp = signUp();

        // Spaces alone count as an empty OTP; idling the looper lets the message show.
        submitOtp(otp, "  ");
        shadowOf(getMainLooper()).idle();
        assertTrue(Screens.shows(otp.getWindow().getDecorView(), "Please Enter OTP!!"));

        // Picks a code that surely differs from the one the server holds: 111111 if that code is
        // 000000, otherwise 000000.
        submitOtp(otp, "000000".equals(server.server.smsCode(MOBILE)) ? "111111" : "000000");
        TestServer.waitFor(() -> Screens.shows(otp.getWindow().getDecorView(), "Invalid OTP!! Please enter valid OTP!!"));
        assertFalse(otp.isFinishing());

        submitOtp(otp, server.server.smsCode(MOBILE));
        TestServer.waitFor(() -> otp.isFinishing());
        // After the right code the server no longer holds a code for this number.
        assertNull(server.server.smsCode(MOBILE));
    }

    /** Submitting offline asks to retry; cancel frees the screen again. */
    @Test
    public void otpSubmitOfflineThenCancel() {
        // Built straight from an intent that carries only the mobile number, so no sign-up runs
        // first.
        OTPConfirmationActivity otp = Robolectric.buildActivity(OTPConfirmationActivity.class, new Intent()
                .putExtra("INTENT_MOBILE_NUMBER", MOBILE)).setup().get();
        // A null active network makes the screen see no connection, so the submit offers a retry
        // dialog.
        shadowOf((ConnectivityManager) otp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submitOtp(otp, "123456");
        Screens.tapAlert(DialogInterface.BUTTON_NEGATIVE);
        // After cancel, every dialog shown so far must be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void otpFromSmsBroadcastFillsTheCode() throws Exception {
        OTPConfirmationActivity otp = signUp();
        String code = server.server.smsCode(MOBILE);
        EditText input = (EditText) otp.findViewById(R.id.enterOTPET);

        // This message holds six digits but comes from a different sender, and the field stays
        // empty.
        sendSms("VM-OTHERS", "Your code is 135790");
        assertEquals("", input.getText().toString());

        // From this sender, the code in the body is copied into the field.
        sendSms("VM-EXAMPL", "Your sign-up code is " + code);
        assertEquals(code, input.getText().toString());
        otp.findViewById(R.id.submitOTPBtn).performClick();
        TestServer.waitFor(() -> otp.isFinishing());
    }

    @Test
    public void signUpFormShowsEveryBadFieldAndSendsNothing() {
        EditText email = (EditText) registration.findViewById(R.id.emailET);
        EditText password = (EditText) registration.findViewById(R.id.passwordET);
        String required = registration.getString(R.string.error_field_required);

        // Unlike login, every bad field gets its error at once.
        submit("", "", "");
        assertEquals(required, email.getError());
        assertEquals(required, password.getError());
        assertEquals("Please enter phone number", ((EditText) registration.findViewById(R.id.mobileNumberET)).getError());

        submit("not-an-email", "abcd", MOBILE);
        assertEquals("Please enter valid Email", email.getError());
        assertEquals(registration.getString(R.string.error_password_too_password), password.getError());

        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // No sign-up post is recorded for any of these submits.
        assertTrue(server.server.posted("signup").isEmpty());
    }

    /** Delivers an SMS the way the phone does: an SMS_RECEIVED broadcast holding a GSM SMS-DELIVER pdu. */
    private static void sendSms(String sender, String body) {
        byte[] address = pack(sender);
        byte[] text = pack(body);
        // Length is the SMSC byte and first octet (2), the address length and type (2), the packed
        // address, the protocol and coding bytes (2), a 7-byte time stamp, the user data length
        // (1) and the packed text.
        byte[] pdu = new byte[2 + 2 + address.length + 2 + 7 + 1 + text.length];
        int i = 0;
        pdu[i++] = 0x00; // no SMSC address
        pdu[i++] = 0x04; // SMS-DELIVER, no more messages
        // Each character takes 7 bits and a semi-octet is 4, rounded up: the 9-character sender
        // gives (63 + 3) / 4 = 16.
        pdu[i++] = (byte) ((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu[i++] = (byte) 0xD0; // alphanumeric address
        System.arraycopy(address, 0, pdu, i, address.length);
        i += address.length;
        pdu[i++] = 0x00; // protocol id
        pdu[i++] = 0x00; // GSM 7-bit text
        System.arraycopy(new byte[]{0x52, 0x10, 0x51, 0x21, 0x43, 0x00, 0x00}, 0, pdu, i, 7); // time stamp
        i += 7;
        // For 7-bit text this length counts septets, so it is the character count rather than the
        // packed byte count.
        pdu[i++] = (byte) body.length();
        System.arraycopy(text, 0, pdu, i, text.length);

        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu});
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Running the main looper delivers the broadcast to its receivers before the caller checks
        // the field.
        shadowOf(getMainLooper()).idle();
    }

    /** Packs plain ASCII letters, digits and spaces as GSM 7-bit septets. */
    private static byte[] pack(String text) {
        byte[] septets = text.getBytes(StandardCharsets.US_ASCII);
        // Rounds 7 bits per character up to whole bytes: 9 characters give (63 + 7) / 8 = 8 bytes.
        byte[] packed = new byte[(septets.length * 7 + 7) / 8];
        for (int n = 0; n < septets.length; n++) {
            // Septet n starts at bit 7n of the packed stream; its low bits go into byte bit / 8,
            // shifted up by bit % 8, and the cast drops whatever does not fit.
            int bit = n * 7;
            packed[bit / 8] |= (byte) (septets[n] << (bit % 8));
            // A septet fits in one byte only when it starts at offset 0 or 1; from offset 2 on,
            // its top bits spill into the next byte. For n = 1, which starts at bit 7, one bit
            // lands in byte 0 and the other six, shifted down by 1, land in byte 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (septets[n] >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
