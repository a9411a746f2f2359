/*
 * Collects a contact form and sends it as a GET request with the fields as URL query parameters.
 * validateAndSubmit checks the fields, then checks connectivity, and only when connected does
 * submitForm show the loader and enqueue the request with OkHttp. The callbacks run off the UI
 * thread: failures and unparseable replies show a connection alert, and a parsed reply is shown in
 * a dialog through runOnUiThread. Back presses go through a transition handler attached in
 * initViews when one is available.
 */
package com.brarerex.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.view.transition.BackPressHandler;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brarerex.R;
import com.brarerex.utils.ActivityNavigator;
import com.brarerex.utils.AlertConfirmListener;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.Logger;
import com.brarerex.model.ContactUsResponse;

import java.io.IOException;
import java.net.URLEncoder;

public class ContactUsActivity extends LoaderActivity implements View.OnClickListener {

    private final String logTag = "ContactUsActivity";
    private EditText nameField;
    private EditText emailField;
    private EditText phoneField;
    private EditText subjectField;
    private EditText messageField;
    private AppCompatButton submitButton;
    /**
     * Set by ActivityNavigator.attach; when it is null, onBackPressed falls back to the normal
     * back behavior.
     */
    private BackPressHandler backPressHandler;

    private void initViews(Bundle savedInstanceState) {

        // Uses the launching intent, the saved state and the root view under a string key; this
        // needs setContentView to have run first.
        backPressHandler = ActivityNavigator.attach(
                getIntent(), savedInstanceState, findViewById(R.id.rootView), "contactFullView");

        nameField = (EditText) findViewById(R.id.nameContactEdtTxt);
        emailField = (EditText) findViewById(R.id.emailContactEdtTxt);
        phoneField = (EditText) findViewById(R.id.phoneContactEdtTxt);
        subjectField = (EditText) findViewById(R.id.subjectContactEdtTxt);
        messageField = (EditText) findViewById(R.id.messageContactEdtTxt);
        submitButton = (AppCompatButton) findViewById(R.id.button_ContactSubmit);

        submitButton.setOnClickListener(this);
    }

    /**
     * Posts to the UI thread because it is called from the OkHttp callback; the activity closes
     * only after a successful reply, so after a failure the user can edit the form and resubmit.
     */
    private void showResponse(final ContactUsResponse response) {
         runOnUiThread(new Runnable() {

             @Override
             public void run() {
                 AppUtils.showAlertDialog(ContactUsActivity.this,
                         getString(R.string.contact_us),
                         response.getMessage(),
                         getString(android.R.string.ok),
                         new AlertConfirmListener() {
                             @Override
                             public void onConfirm() {
                                 if (response.isSuccess()) {
                                     finish();
                                 }
                             }
                         });
             }
         });
    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.contact_us);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Every check runs even after one fails, so all invalid fields show their errors at once.
     */
    private void validateAndSubmit() {
        boolean result = true;
        if (TextUtils.isEmpty(nameField.getText().toString())) {
            nameField.setError("Please enter Name");
            result = false;
        }
        // Email is optional, but if it is filled in it must match the standard address pattern;
        // subject is not checked.
        if (!TextUtils.isEmpty(emailField.getText().toString()) &&
                !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            emailField.setError("Please enter valid Email");
            result = false;
        }
        if (TextUtils.isEmpty(phoneField.getText().toString())) {
            phoneField.setError("Please enter phone number");
            result = false;
        }
        if (TextUtils.isEmpty(messageField.getText().toString())) {
            messageField.setError("Please enter message");
            result = false;
        }
        if (result) {
            // When there is no connection this class does nothing further.
            AppUtils.checkConnection(this, new AppUtils.ActionCallback() {

                @Override
                public void onConnected() {
                    submitForm();
                }

                @Override
                public void onNotConnected() {

                }
            });
        }
    }

    private void submitForm() {
        // The loader is hidden again in each of onFailure and onResponse.
        showLoader();

        try {
            String baseUrl = "https://www.church.example/android/api.php?action=contact";
            // Each value is URL-encoded as UTF-8, so a name "A B" is sent as "name=A+B".
            String url = baseUrl + "&" +
                    String.format("name=%1$s&number=%2$s&email=%3$s&subject=%4$s&message=%5$s",
                            URLEncoder.encode(nameField.getText().toString(), "utf-8"),
                            URLEncoder.encode(phoneField.getText().toString(), "utf-8"),
                            URLEncoder.encode(emailField.getText().toString(), "utf-8"),
                            URLEncoder.encode(subjectField.getText().toString(), "utf-8"),
                            URLEncoder.encode(messageField.getText().toString(), "utf-8"));

            Logger.debug(logTag, "Request: " + baseUrl);
            // enqueue runs the request asynchronously, and OkHttp calls these callbacks on a
            // worker thread, so UI work inside them is wrapped in runOnUiThread.
            new OkHttpClient().newCall(new Request.Builder()
                    .url(url).build()).enqueue(new Callback() {

                        @Override
                        public void onFailure(Request httpRequest, IOException e) {
                            Logger.debug(logTag, "onFailure");
                            hideLoader();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showAlert(ContactUsActivity.this, getString(R.string.alert_title),
                                            getString(R.string.no_connection_message));
                                }
                            });
                        }

                        @Override
                        public void onResponse(Response httpResponse)
                                throws IOException {
                            Logger.debug(logTag, "onResponse");

                            Gson gson = new Gson();
                            // The body can be read only once, so the string is kept for both
                            // logging and parsing.
                            String json = httpResponse.body().string();
                            Logger.debug(logTag, "response::" + json);

                            // A null parse result is handled like a network failure; onFailure
                            // does not use the exception, so passing null is harmless there.
                            ContactUsResponse contactUsResponse = AppUtils.parseAnswer(gson, httpResponse, json, ContactUsResponse.class);
                            if (contactUsResponse == null) {
                                onFailure(httpResponse.request(), null);
                                return;
                            }
                            hideLoader();
                            Logger.debug(logTag, "response, status: "
                                    + contactUsResponse.isSuccess() + " , message:"
                                    + contactUsResponse.getMessage());

                            showResponse(contactUsResponse);
                        }
                    });
        } catch (Exception ex) {
            // Reached when building or enqueuing the request throws, for example during encoding;
            // the loader shown above is not hidden on this path.
            Logger.error(logTag, "makeFormRequest: requestBody conversion failed", ex);
            AppUtils.showAlert(this, getString(R.string.alert_title),
                    "Something went wrong. Please check the entered text.");
        }
    }

    @Override
    public void onBackPressed() {
        // AppUtils.isBackAllowed picks the plain back behavior; otherwise the transition handler
        // exits the screen when one was attached.
        if (AppUtils.isBackAllowed()) {
            super.onBackPressed();
        } else {
            if (backPressHandler != null) {
                backPressHandler.exit(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_ContactSubmit:
                validateAndSubmit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        setupToolbar();
        initViews(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
