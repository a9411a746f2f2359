/*
 * Collects a one-time code for the mobile number passed in the start intent and checks it through
 * AttendanceService. A valid code shows a message and closes the screen. The code can be typed, or
 * filled in by SmsReceiver from an incoming SMS; either way the button submits it. The receiver is
 * registered on the application context in onCreate and unregistered in onDestroy. Submitting
 * shows the loader and checks connectivity, then verifyOtp runs; its callbacks hide the loader on
 * every path.
 */
package com.brarerex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.brarerex.R;
import com.brarerex.network.AttendanceService;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.Logger;
import com.brarerex.model.otp.OTPResponse;
import com.brarerex.model.otp.RegisterOTPResponse;

public class OTPConfirmationActivity extends LoaderActivity implements View.OnClickListener {
    private String className = OTPConfirmationActivity.class.getName();
    private EditText otpInput;
    private Button submitButton;
    private CoordinatorLayout coordinatorLayout;
    private String mobileNumber;
    /**
     * Holds the Status of the last server reply. Only true closes the screen.
     */
    private boolean otpVerified;
    /**
     * The trimmed input read on submit, which verifyOtp sends with the mobile number.
     */
    private String otpCode;
    private SmsReceiver smsReceiver;
    private LinearLayout progressLayout;

    private void bindViews() {
        otpInput = (EditText) findViewById(R.id.enterOTPET);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        submitButton = (Button) findViewById(R.id.submitOTPBtn);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
    }

    private void setupListeners() {
        submitButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.confirm_otp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // The start intent must carry extras, since getExtras is used without a check. A missing
        // number key leaves mobileNumber null.
        mobileNumber = bundle.getString("INTENT_MOBILE_NUMBER");
    }

    /**
     * Reuses the receiver built in onCreate and registers it on the application context for
     * SMS-received broadcasts.
     */
    private void registerSmsReceiver() {
        if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
        }
        if (smsReceiver != null) {
            getApplicationContext().registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }
    }

    /**
     * Called from onDestroy to pair with the registration made in onCreate.
     */
    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            getApplicationContext().unregisterReceiver(smsReceiver);
        }
    }

    private void verifyOtp() {

        AttendanceService.validateOtp(getApplicationContext(), mobileNumber, otpCode, new Callback<RegisterOTPResponse>() {
            @Override
            public void onResponse(Call<RegisterOTPResponse> call, Response<RegisterOTPResponse> response) {
                // Four outcomes follow. No body, or no result inside it, shows a generic error.
                // Status false asks for a valid code. Status true reports success and finishes.
                RegisterOTPResponse registerOTPResponse = response.body();
                if (registerOTPResponse != null) {
                    OTPResponse otpResponse = registerOTPResponse.getIsOtpValidResult();
                    if (otpResponse != null) {
                        otpVerified = otpResponse.Status;
                        if (otpVerified) {
                            hideLoader();
                            AppUtils.showSnackbar(coordinatorLayout, "Registered Successfully!!");
                            finish();
                        } else {
                            hideLoader();
                            AppUtils.showSnackbar(coordinatorLayout, "Invalid OTP!! Please enter valid OTP!!");
                        }
                    } else {
                        hideLoader();
                        AppUtils.showSnackbar(coordinatorLayout, "Error Occurred!! Please try again later!!");
                    }
                } else {
                    hideLoader();
                    AppUtils.showSnackbar(coordinatorLayout, "Error Occurred!! Please try again later!!");
                }

            }

            @Override
            public void onFailure(Call<RegisterOTPResponse> call, Throwable t) {
                hideLoader();
                AppUtils.showSnackbar(coordinatorLayout, "Error Occurred!! Please try again later!!");
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitOTPBtn:
                // Trimming means an input of only spaces counts as empty and gets the "Please
                // Enter OTP" message.
                otpCode = otpInput.getText().toString().trim();
                if (otpCode != null && otpCode.length() > 0) {
                    // The loader is shown before the connectivity check, so onNotConnected must
                    // hide it.
                    showLoader();
                    AppUtils.checkConnection(OTPConfirmationActivity.this, new AppUtils.ActionCallback() {
                        @Override
                        public void onConnected() {
                            verifyOtp();
                        }

                        @Override
                        public void onNotConnected() {
                            hideLoader();
                        }
                    });
                } else {
                    AppUtils.showSnackbar(coordinatorLayout, "Please Enter OTP!!");
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_confirmation);

        readIntentExtras();
        setupToolbar();

        bindViews();
        setupListeners();

        // Built here so registerSmsReceiver reuses this instance, and onDestroy unregisters the
        // same object.
        smsReceiver = new SmsReceiver();
        registerSmsReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSmsReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * An inner class, so it writes straight into this activity's code field and progress layout.
     */
    public class SmsReceiver extends BroadcastReceiver {
        private final String logTag = "ReadOTPReciever";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] message = null;
            String smsSender = "";
            String smsBody = "";
            if (bundle != null) {
                try {
                        // Each PDU is parsed in turn, and sender and body are overwritten for each
                        // one. When several parts match, the field ends with the digits from the
                        // last matching part.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        message = new SmsMessage[pdus.length];
                        for (int i = 0; i < message.length; i++) {
                            message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            smsSender = message[i].getDisplayOriginatingAddress();
                            smsBody = message[i].getDisplayMessageBody();
                            Logger.debug(logTag, "Test Result:: ");
                            try {
                                // Messages whose sender does not contain this text are ignored.
                                if (smsSender.contains("EXAMPL")) {
                                    if (smsBody != null && smsBody.length() > 0) {

                                        // keep only the digits of the OTP message
                                        smsBody = smsBody.replaceAll("(?s)^[^0-9]*([0-9]*).*$", "$1");
                                        // Only the first run of digits is kept, so "Code 4821, valid
                                        // 10 min" becomes "4821".
                                        otpInput.setText(smsBody);
                                        // Hides the progress layout once a code has been filled
                                        // in, if the layout exists.
                                        if (progressLayout != null) {
                                            progressLayout.setVisibility(View.GONE);

                                        }
                                        Logger.debug(logTag, "Test Result:: ");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                } catch (Exception e) {
                    Logger.debug(logTag, "OTPConfirmation");


                }
            }
        }

    }
}
