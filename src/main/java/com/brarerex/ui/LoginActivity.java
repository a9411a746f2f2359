/*
 * Lets a member log in with an id and password, or go to registration or straight to the main
 * screen. A login tap clears old errors and checks the fields. Only when a connection is reported
 * does it show the loader and call AttendanceService.login with the entered values. A reply whose
 * Status is true stores the id, mobile number, member name and a logged-in flag in
 * PreferenceStore, opens MainActivity and finishes this screen; other replies and failures hide
 * the loader and show a snackbar. A checkbox toggles password masking and is visible only while
 * the password field has text.
 */
package com.brarerex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.view.transition.BackPressHandler;
import com.brarerex.R;
import com.brarerex.network.AttendanceService;
import com.brarerex.utils.ActivityNavigator;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.PreferenceStore;
import com.brarerex.model.login.LoginResponse;
import com.brarerex.model.login.UserLoginResponse;

import java.net.SocketTimeoutException;

public class LoginActivity extends LoaderActivity implements View.OnClickListener,
        CheckBox.OnCheckedChangeListener {

    private final String TAG = LoginActivity.class.getSimpleName();
    private EditText ctmIdEdit;
    private EditText passwordEdit;
    private AppCompatButton loginButton;
    private TextView registerText;
    private TextView skipText;
    private TextView forgotPasswordText;
    private String ctmId;
    private String password;
    private CoordinatorLayout coordinatorLayout;
    private CheckBox passwordToggle;
    private BackPressHandler backPressHandler;
    /**
     * Filled from the server reply in performLogin, together with mobile and memberName.
     */
    private boolean loggedIn;
    private String mobile;
    private String memberName;

    /**
     * Must run after setContentView, since every lookup searches the inflated layout.
     */
    private void initViews(Bundle savedInstanceState) {
        backPressHandler = ActivityNavigator
                .attach(getIntent(), savedInstanceState, findViewById(R.id.rootView), "contactFullView");
        ctmIdEdit = (EditText) findViewById(R.id.CTMIDET);
        passwordEdit = (EditText) findViewById(R.id.passwordET);
        registerText = (TextView) findViewById(R.id.registerTV);
        loginButton = (AppCompatButton) findViewById(R.id.loginBtn);
        forgotPasswordText = (TextView) findViewById(R.id.forgotPwdTV);
        passwordToggle = (CheckBox) findViewById(R.id.passwordVisibilityToggleCB);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        skipText = (TextView) findViewById(R.id.skipTV);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login);
        setSupportActionBar(toolbar);
    }

    /**
     * Needs initViews first, because every listener is set on a field it fills; the activity
     * itself handles the clicks and the toggle changes.
     */
    private void setListeners() {
        registerText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        skipText.setOnClickListener(this);
        passwordToggle.setOnCheckedChangeListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the toggle disappears as soon as the field is emptied
                // and returns once text is typed.
                passwordToggle.setVisibility(TextUtils.isEmpty(passwordEdit.getText()) ? View.INVISIBLE :
                        View.VISIBLE);

            }
        });
    }

    private void attemptLogin() {
        // Errors from a previous attempt are cleared so only this attempt's result is shown.
        ctmIdEdit.setError(null);
        passwordEdit.setError(null);
        View focusView;
        boolean cancel = false;
        // The values are kept in fields because performLogin reads them later, from the connection
        // callback.
        ctmId = ctmIdEdit.getText().toString();
        password = passwordEdit.getText().toString();
        // The checks stop at the first failure, so only one field gets an error and focus at a
        // time; an empty id is reported before an empty or invalid password.
        if (TextUtils.isEmpty(ctmId)) {
            ctmIdEdit.setError(getString(R.string.error_field_required));
            focusView = ctmIdEdit;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            passwordEdit.setError(getString(R.string.error_field_required));
            focusView = passwordEdit;
            cancel = true;
        } else if (!AppUtils.isPasswordValid(password)) {
            passwordEdit.setError(getString(R.string.error_password_too_password));
            focusView = passwordEdit;
            cancel = true;
        } else {
            focusView = null;
        }
        if (cancel) {
            // focusView is assigned on every branch that sets cancel, so it is not null here.
            focusView.requestFocus();
        } else {
            AppUtils.checkConnection(this, new AppUtils.ActionCallback() {
                @Override
                public void onConnected() {
                    // The loader is shown only once checkConnection reports a connection; nothing happens
                    // on failure.
                    showLoader();
                    performLogin();
                }

                @Override
                public void onNotConnected() {

                }
            });
        }
    }


    private void performLogin() {
        // Every path through the callback hides the loader that attemptLogin showed before this
        // call.
        AttendanceService.login(getApplicationContext(), ctmId, password, new Callback<UserLoginResponse>() {
            @Override
            public void onResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
                UserLoginResponse userLoginResponse = response.body();
                LoginResponse loginResponse = userLoginResponse == null ? null
                        : userLoginResponse.getAuthenticateResult();
                // Retrofit gives a null body for an unsuccessful response; that and a reply
                // without an authenticate result are both reported as a retry.
                if (userLoginResponse == null || loginResponse == null) {
                    hideLoader();
                    AppUtils.showSnackbar(coordinatorLayout, "Please try again!!");
                    return;
                }
                loggedIn = loginResponse.Status;
                mobile = loginResponse.Mobile;
                memberName = loginResponse.Name;
                // Status decides the login; the id, mobile and name are stored only on success,
                // before MainActivity is started, the logged-in flag is set and this screen
                // finishes.
                if (loggedIn) {
                    hideLoader();
                    PreferenceStore.putString(getApplicationContext(), "SP_LOGIN_CTMID", ctmId);
                    PreferenceStore.putString(getApplicationContext(), "SP_MOBILE_NUMBER", mobile);
                    PreferenceStore.putString(getApplicationContext(), "SP_MEMBER_NAME", memberName);
                    Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    PreferenceStore.putBoolean(getApplicationContext(), "SP_CT_LOGGED_IN", true);
                    finish();
                } else {
                    hideLoader();
                    AppUtils.showSnackbar(coordinatorLayout, "Invalid Credentials!!");
                }

            }

            @Override
            public void onFailure(Call<UserLoginResponse> call, Throwable t) {
                hideLoader();
                // A timeout gets its own message; every other failure gets the generic retry text.
                if (t instanceof SocketTimeoutException) {
                    AppUtils.showSnackbar(coordinatorLayout, "Socket Time out. Please try again.");
                } else {
                    AppUtils.showSnackbar(coordinatorLayout, "Please try again!!");
                }

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.passwordVisibilityToggleCB:
                // Checked masks the password and unchecked shows it; the cursor is then moved to
                // the end of the text.
                passwordEdit.setTransformationMethod(isChecked ? PasswordTransformationMethod.getInstance()
                        : HideReturnsTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                attemptLogin();
                break;
            case R.id.registerTV:
                Intent regIntent = new Intent(this, RegistrationActivity.class);
                startActivity(regIntent);
                break;
            // Skipping stores nothing in preferences; it finishes this screen and opens
            // MainActivity.
            case R.id.skipTV:
                finish();
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                break;
            // Any other clicked view id falls through here and does nothing.
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The order matters: initViews must fill the view fields before setListeners attaches
        // listeners to them.
        setupToolbar();
        initViews(savedInstanceState);
        setListeners();
    }

}
