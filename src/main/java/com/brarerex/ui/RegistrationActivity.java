/*
 * Reads the form on a register tap and checks every field; only if all pass does it check the
 * connection, show the loader and send the sign-up request through AttendanceService. The reply is
 * read from the body's RegisterResult: code 1 opens the OTP screen with the mobile number and
 * closes this one, while any other code, a missing body or a network failure shows a snackbar. The
 * email, password and mobileNumber fields are set by validateForm and read by register and its
 * callback, so validateForm has to run before register.
 */
package com.brarerex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.brarerex.R;
import com.brarerex.network.AttendanceService;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.Logger;
import com.brarerex.model.register.PostUserSignUpData;
import com.brarerex.model.register.PosteUserRegistrationResponse;
import com.brarerex.model.register.RegistrationResponse;

import java.net.SocketTimeoutException;

/**
 * Sign-up form: sends email, password and mobile number, then opens OTPConfirmationActivity for
 * the mobile number the code is sent to.
 */
public class RegistrationActivity extends LoaderActivity implements View.OnClickListener {

    /**
     * Tag for this screen's log lines.
     */
    private final String TAG = RegistrationActivity.class.getSimpleName();
    // RegisterResult code of a successful sign-up; a missing code reads 0, a failure.
    private static final int REGISTER_SUCCESS_CODE = 1;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText mobileNumberEdit;
    private AppCompatButton registerButton;
    private CoordinatorLayout coordinatorLayout;
    private String email;
    private String password;
    /**
     * Kept from the last submit, so the OTP screen gets the number as it was sent even if the
     * field changes while waiting.
     */
    private String mobileNumber;

    private void bindViews() {
        emailEdit = (EditText) findViewById(R.id.emailET);
        passwordEdit = (EditText) findViewById(R.id.passwordET);
        mobileNumberEdit = (EditText) findViewById(R.id.mobileNumberET);
        registerButton = (AppCompatButton) findViewById(R.id.registerBtn);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        registerButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.registration_title);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just run.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up arrow finishes this screen instead of going to a parent activity.
                finish();
            }
        });
    }

    /**
     * Every check runs, so each bad field shows its error at once.
     */
    private void validateForm() {
        boolean isValidForm = true;
        // Email and mobile number are trimmed; the password is kept as typed, so leading or
        // trailing spaces count.
        email = emailEdit.getText().toString().trim();
        password = passwordEdit.getText().toString();
        mobileNumber = mobileNumberEdit.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            isValidForm = false;
            emailEdit.setError(getString(R.string.error_field_required));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isValidForm = false;
            emailEdit.setError("Please enter valid Email");
        }

        if (TextUtils.isEmpty(password)) {
            isValidForm = false;
            passwordEdit.setError(getString(R.string.error_field_required));
        } else if (!AppUtils.isPasswordValid(password)) {
            isValidForm = false;
            passwordEdit.setError(getString(R.string.error_password_too_password));
        }

        // The mobile number is only checked for being non-empty; any other text passes.
        if (TextUtils.isEmpty(mobileNumber)) {
            isValidForm = false;
            mobileNumberEdit.setError("Please enter phone number");
        }

        if (isValidForm) {
            // Offline, AppUtils shows a retry alert; retry checks again and reaches onConnected
            // once online, while cancel does nothing here, so no loader or request follows.
            AppUtils.checkConnection(this, new AppUtils.ActionCallback() {
                @Override
                public void onConnected() {
                    // The loader is shown before the request is enqueued, and showLoader does not
                    // stack a second dialog if one is showing.
                    showLoader();
                    register();
                }

                @Override
                public void onNotConnected() {

                }
            });
        }
    }

    private void register() {
        PostUserSignUpData signUpData = new PostUserSignUpData();
        signUpData.setEmail(email);
        signUpData.setPassword(password);
        signUpData.setPhoneNo(mobileNumber);
        // The user type is read from a string resource and sent with every sign-up.
        signUpData.setUserType(getString(R.string.registration_user_type));

        AttendanceService.signUp(getApplicationContext(), signUpData, new Callback<PosteUserRegistrationResponse>() {
            @Override
            public void onResponse(Call<PosteUserRegistrationResponse> call, Response<PosteUserRegistrationResponse> response) {
                // The loader is hidden first, on every response and failure path alike.
                hideLoader();
                // Retrofit gives a null body for a non-2xx status, so an error status ends in the
                // retry snackbar below.
                PosteUserRegistrationResponse registrationResponse = response.body();
                RegistrationResponse registerResult = registrationResponse == null ? null
                        : registrationResponse.getRegisterResult();
                if (registerResult == null) {
                    AppUtils.showSnackbar(coordinatorLayout, "Please try again!!");
                    return;
                }
                Logger.debug(TAG, "RegisterResult code: " + registerResult.getCode());
                // Only code 1 counts as success; 0 or any other code shows the failure snackbar.
                if (registerResult.getCode() == REGISTER_SUCCESS_CODE) {
                    Intent otpIntent = new Intent(RegistrationActivity.this, OTPConfirmationActivity.class);
                    // The OTP screen gets the number under this extra key.
                    otpIntent.putExtra("INTENT_MOBILE_NUMBER", mobileNumber);
                    startActivity(otpIntent);
                    // Finishing means back from the OTP screen does not return to this form.
                    finish();
                } else {
                    AppUtils.showSnackbar(coordinatorLayout, "Registration failed!! Please try again later!!");
                }
            }

            @Override
            public void onFailure(Call<PosteUserRegistrationResponse> call, Throwable t) {
                hideLoader();
                Logger.error(TAG, "signUp failed", t);
                // A timeout gets its own message; any other failure, such as no route or a body
                // Gson cannot parse, gets the general one.
                if (t instanceof SocketTimeoutException) {
                    AppUtils.showSnackbar(coordinatorLayout, "Socket Time out. Please try again.");
                } else {
                    AppUtils.showSnackbar(coordinatorLayout, "Please try again!!");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only registerBtn is given this listener; other ids fall through to default and are
        // ignored.
        switch (v.getId()) {
            case R.id.registerBtn:
                validateForm();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setupToolbar and bindViews, since both look up views in it.
        setContentView(R.layout.activity_registration);
        setupToolbar();
        bindViews();
    }
}
