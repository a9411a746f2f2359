/*
 * Collects newsletter sign-up details, checks them and sends them to a web endpoint as query
 * parameters, then shows the server's answer in a dialog. A click on the submit button runs
 * validateAndSubmit. That method marks every invalid field and settles the chosen format; only
 * when all checks pass and a connection is reported does it call submitSubscription.
 * submitSubscription shows the host's loader and enqueues an OkHttp request. Its callbacks run off
 * the UI thread, so each UI change is posted back through the host activity. loadingHost is set in
 * onCreateView and must be present before any of these steps run.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brarerex.R;
import com.brarerex.model.PrayerRequestResponse;
import com.brarerex.ui.LoaderActivity;
import com.brarerex.utils.AlertConfirmListener;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;

public class SubscribeFragment extends Fragment implements View.OnClickListener {
    private EditText nameEditText;
    private EditText addressEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private RadioButton htmlRadioButton;
    private RadioButton textRadioButton;
    private RadioGroup subscribeRadioGroup;
    private AppCompatButton submitButton;
    private LoaderActivity loadingHost;
    /**
     * Sent as email_preference.
     */
    String format = "None";

    /**
     * Called from the network callback thread; the dialog text comes straight from the parsed
     * response.
     */
    private void showResponseDialog(final PrayerRequestResponse response) {

        loadingHost.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen may have been left while the request was out; getString needs it.
                if (!isAdded()) return;
                AppUtils.showAlertDialog(loadingHost, getString(R.string.newsletters),
                        response.getMessage(),
                        getString(android.R.string.ok), new AlertConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The form is cleared only after a successful subscription, so a
                                // failed attempt keeps the entered values for another try; the
                                // format choice is left as it is.
                                if (response.isSuccess()) {
                                    nameEditText.setText("");
                                    emailEditText.setText("");
                                    phoneEditText.setText("");
                                    addressEditText.setText("");
                                    nameEditText.requestFocus();
                                }
                            }
                        });
            }
        });
    }


    private void validateAndSubmit() {
        // No check returns early, so every empty or invalid field gets its error mark in one pass.
        boolean isSuccess = true;

        if (TextUtils.isEmpty(emailEditText.getText().toString())) {
            isSuccess = false;
            emailEditText.setError("Please enter Email");
        } else if (!TextUtils.isEmpty(emailEditText.getText().toString())
                && !Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
            isSuccess = false;
            emailEditText.setError("Please enter valid Email");
        }
        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            isSuccess = false;
            nameEditText.setError("Please enter Name");
        }
        if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
            isSuccess = false;
            phoneEditText.setError("Please enter Mobile Number");
        }
        // When neither button is checked, format keeps its earlier value, which is None on the
        // first submission, since nothing resets it.
        if (htmlRadioButton.isChecked()) {
            format = "HTML";
        }

        if (textRadioButton.isChecked()) {
            format = "Text";
        }


        // Nothing is sent unless email, name and phone all pass; the address field is optional.
        if (isSuccess) {
            AppUtils.checkConnection(loadingHost, new AppUtils.ActionCallback() {
                @Override
                public void onConnected() {
                    submitSubscription();
                }

                // The not-connected case takes no action in this class.
                @Override
                public void onNotConnected() {

                }
            });
        }
    }

    private void bindViews(View v) {
        nameEditText = (EditText) v.findViewById(R.id.nameET);
        phoneEditText = (EditText) v.findViewById(R.id.phoneEdtTxt);
        emailEditText = (EditText) v.findViewById(R.id.emailET);
        addressEditText = (EditText) v.findViewById(R.id.addressSubscribeET);
        htmlRadioButton = (RadioButton) v.findViewById(R.id.subscribeHTMLRB);
        textRadioButton = (RadioButton) v.findViewById(R.id.subscribeTextRB);
        subscribeRadioGroup = (RadioGroup) v.findViewById(R.id.radioGroupSubscribe);

        submitButton = (AppCompatButton) v.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
    }

    private void submitSubscription() {
        // The loader is shown before the request is built; the response and failure callbacks hide
        // it again.
        loadingHost.showLoader();
        try {

            // Each value is URL-encoded as UTF-8, so spaces, ampersands and other reserved
            // characters in the fields cannot break the query string.
            String url = "https://www.church.example/android/api.php?action=subscribe&"
                    + String.format("email=%1$s&name=%2$s&number=%3$s&address=%4$s&email_preference=%5$s",
                    URLEncoder.encode(emailEditText.getText().toString(), "utf-8"),
                    URLEncoder.encode(nameEditText.getText().toString(), "utf-8"),
                    URLEncoder.encode(phoneEditText.getText().toString(), "utf-8"),
                    URLEncoder.encode(addressEditText.getText().toString(), "utf-8"),
                    URLEncoder.encode(format, "utf-8"));
            // Logs only the base URL, which leaves the entered text out of the log.
            Logger.debug("SubscribeFragment", "Request: " + url.split("&")[0]);

            Request request = new Request.Builder().url(url).build();
            OkHttpClient client = new OkHttpClient();
            // enqueue returns at once; the callbacks below run later on an OkHttp worker thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException exception) {
                    // On a network failure the loader is hidden and a message is shown.
                    Logger.debug("SubscribeFragment", "onFailure");
                    loadingHost.hideLoader();
                    loadingHost.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            AppUtils.showAlert(loadingHost, getString(R.string.alert_title),
                                    getString(R.string.no_connection_message));
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Logger.debug("SubscribeFragment", "onResponse");

                    Gson gson = new Gson();
                    String resp = response.body().string();
                    Logger.debug("SubscribeFragment", "response::" + resp);
                    // A null result from parseAnswer is treated as a failed request, so the user
                    // sees the same no-connection alert as on a network error.
                    final PrayerRequestResponse prayerRequestResponse = AppUtils.parseAnswer(gson, response, resp, PrayerRequestResponse.class);
                    if (prayerRequestResponse == null) {
                        onFailure(response.request(), new IOException("Unexpected answer " + response.code()));
                        return;
                    }
                    // Hidden only once a response has been parsed, and before the dialog is
                    // posted.
                    loadingHost.hideLoader();
                    Logger.debug("SubscribeFragment", "response, status: " + prayerRequestResponse.isSuccess() + " , message:" + prayerRequestResponse.getMessage());

                    showResponseDialog(prayerRequestResponse);
                }
            });
        } catch (Exception e) {
            // The catch covers building the URL and the request only; errors inside the callbacks
            // do not reach it.
            Logger.error("SubscribeFragment", "makeFormRequest: requestBody conversion failed", e);
            AppUtils.showAlert(loadingHost, getString(R.string.alert_title),
                    "Something went wrong. Please check the entered text.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This throws ClassCastException unless getActivity() returns a LoaderActivity.
        loadingHost = (LoaderActivity) getActivity();
        View v = inflater.inflate(R.layout.fragment_subscribe, container, false);
        // bindViews needs the inflated view and also registers the submit click, so it runs before
        // the view is returned.
        bindViews(v);
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitButton) {
            validateAndSubmit();
        }
    }
}
