/*
 * Collects a prayer request from a form and sends it to a web endpoint as URL-encoded GET
 * parameters. onCreateView binds the views and the spinner listener, and a submit click runs
 * validateForm. validateForm marks every failing field with an error and calls sendRequest only
 * when all checks pass and a connection is found. sendRequest shows the host's loader and enqueues
 * an OkHttp call whose callbacks run off the main thread, so every dialog is posted back through
 * runOnUiThread. showResult shows the server's message and clears the form only after a successful
 * answer.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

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

public class PrayerRequestFragment extends Fragment implements View.OnClickListener {

    private AppCompatSpinner prayerNeedSpinner;
    private AppCompatButton submitButton;
    private EditText messageEditText;
    /**
     * Text of the chosen spinner entry, set by the listener from setupSpinner: empty when entry 0
     * is chosen, and null until that listener first fires.
     */
    private String prayerNeed;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private EditText countryEditText;
    /**
     * Host cast in onCreateView; it supplies the loader and the UI thread that the network
     * callbacks post their work to.
     */
    private LoaderActivity activity;


    /**
     * Called from the OkHttp callback thread, so the whole dialog is built inside runOnUiThread.
     */
    private void showResult(final PrayerRequestResponse response) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen may have been left while the request was out; getString needs it.
                if (!isAdded()) return;
                AppUtils.showAlertDialog(activity, getString(R.string.prayer_request),
                        response.getMessage(), getString(android.R.string.ok),
                        new AlertConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // clear fields on confirm
                                if(response.isSuccess()){
                                    // A failed answer leaves the entries in place so they can be
                                    // corrected and sent again; spinner position 0 is the
                                    // no-choice entry handled in setupSpinner.
                                    nameEditText.setText("");
                                    emailEditText.setText("");
                                    phoneEditText.setText("");
                                    prayerNeedSpinner.setSelection(0);
                                    countryEditText.setText("");
                                    nameEditText.requestFocus();
                                    messageEditText.setText("");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Runs only after validateForm passes. Each field is encoded before being joined, so a message
     * such as "Pray & heal" becomes "Pray+%26+heal" and cannot split the query into extra
     * parameters.
     */
    private void sendRequest() {
        activity.showLoader();
        String name;
        String phone;
        String email;
        String country;
        String message;
        String invalidTextMsg = "Something went wrong. Please check the entered text.";
        try {
            name = URLEncoder.encode(nameEditText.getText().toString(), "utf-8");
            phone = URLEncoder.encode(phoneEditText.getText().toString(), "utf-8");
            email = URLEncoder.encode(emailEditText.getText().toString(), "utf-8");
            country = URLEncoder.encode(countryEditText.getText().toString(), "utf-8");
            // This local encoded copy shadows the field, so the field keeps the raw spinner text
            // for a later send.
            String prayerNeed = URLEncoder.encode(this.prayerNeed, "utf-8");
            message = URLEncoder.encode(messageEditText.getText().toString(), "utf-8");

            // Positional placeholders fix the parameter order; the phone text goes out under the
            // name number.
            String query = String.format("name=%1$s&number=%2$s&email=%3$s&" +
                            "country=%4$s&prayer_need=%5$s&message=%6$s",
                    name, phone, email, country, prayerNeed, message);

            String baseUrl = "https://api.church.example/android/api.php?action=prayer_request";
            final String url = baseUrl + "&" + query;

            // Logs only the base URL, which leaves the entered text out of the log.
            Logger.debug("PrayerRequestFragment", "Request: " + baseUrl);

            Request httpRequest = new Request.Builder().url(url).build();
            final OkHttpClient client = new OkHttpClient();


            // enqueue returns at once; the loader stays up until one of the two callbacks calls
            // hideLoader.
            client.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Request httpRequest, IOException e) {
                    Logger.debug("PrayerRequestFragment", "onFailure");
                    // The loader is hidden before the alert is posted; the isAdded check below
                    // skips the alert once the fragment has left its activity, since getString
                    // needs it attached.
                    activity.hideLoader();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            AppUtils.showAlert(activity, getString(R.string.alert_title),
                                    getString(R.string.no_connection_message));
                        }
                    });
                }

                @Override
                public void onResponse(Response httpResponse) throws IOException {
                    Logger.debug("PrayerRequestFragment", "onResponse");
                    Gson gson = new Gson();
                    // The body can be read only once, so the string is kept and handed to
                    // parseAnswer instead of reading the body again.
                    String content = httpResponse.body().string();
                    Logger.debug("PrayerRequestFragment", "response::" + content);

                    PrayerRequestResponse prayerRequestResponse = AppUtils.parseAnswer(gson, httpResponse, content, PrayerRequestResponse.class);
                    // A null parse result is routed through onFailure, so the loader is hidden
                    // there and the user sees the same no-connection alert as on a network error.
                    if (prayerRequestResponse == null) {
                        onFailure(httpResponse.request(), new IOException("Unexpected answer " + httpResponse.code()));
                        return;
                    }

                    activity.hideLoader();
                    Logger.debug("PrayerRequestFragment", "response, status: " + prayerRequestResponse.isSuccess()
                            + " , message:" + prayerRequestResponse.getMessage());
                    showResult(prayerRequestResponse);
                }
            });
        } catch (Exception e) {
            // Any exception while encoding or building the request ends here, before anything is
            // enqueued.
            Logger.error("PrayerRequestFragment", "makeFormRequest: requestBody conversion failed", e);
            AppUtils.showAlert(activity, getString(R.string.alert_title), invalidTextMsg);
        }

    }

    private void setupSpinner() {
        prayerNeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //position 0 means no prayer need was chosen,
                //so it is not assigned to prayerNeed
                if (position == 0) {
                    prayerNeed = "";
                } else {
                    // The position indexes straight into the prayer_need_list array, so the
                    // spinner entries must follow that array's order.
                    prayerNeed = getResources().getStringArray(R.array.prayer_need_list)[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void bindViews(View rootView) {
        nameEditText = (EditText) rootView.findViewById(R.id.nameET);
        phoneEditText = (EditText) rootView.findViewById(R.id.phoneEdtTxt);
        emailEditText = (EditText) rootView.findViewById(R.id.emailET);
        countryEditText = (EditText) rootView.findViewById(R.id.countryET);
        messageEditText = (EditText) rootView.findViewById(R.id.messageET);
        prayerNeedSpinner = (AppCompatSpinner) rootView.findViewById(R.id.thePrayerNeed);
        submitButton = (AppCompatButton) rootView.findViewById(R.id.submitButton);

        submitButton.setOnClickListener(this);
    }

    /**
     * Every check runs even after one fails, so all faulty fields show their errors at once; for
     * example, an empty name plus the email "abc" marks both fields and nothing is sent. Email is
     * optional and is only checked for format when filled in.
     */
    private void validateForm(){
        boolean readyToSend = true;
        if(TextUtils.isEmpty(nameEditText.getText().toString())){
            readyToSend = false;
            nameEditText.setError("Please enter Name");
        }
        if(!TextUtils.isEmpty(emailEditText.getText().toString())){
            if(!android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()){
                readyToSend = false;
                emailEditText.setError("Please enter valid Email");
            }
        }
        if(TextUtils.isEmpty(phoneEditText.getText().toString())){
            readyToSend = false;
            phoneEditText.setError("Please enter phone number");
        }
        if(TextUtils.isEmpty(messageEditText.getText().toString())){
            readyToSend = false;
            messageEditText.setError("Please enter prayer message");
        }
        if(readyToSend){
            // sendRequest starts only from onConnected; this fragment does nothing further when no
            // connection is found.
            AppUtils.checkConnection(activity, new AppUtils.ActionCallback() {
                @Override
                public void onConnected() {
                    sendRequest();
                }

                @Override
                public void onNotConnected() {

                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a LoaderActivity, or the cast throws.
        activity = (LoaderActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_prayer_request_fragmet, container, false);
        bindViews(rootView);
        setupSpinner();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is registered with this listener, in bindViews.
        switch (view.getId()){
            case R.id.submitButton:
                validateForm();
                break;
        }
    }


}
