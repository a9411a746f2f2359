/*
 * Receives a token through the "RefreshToken" extra and sends it, with the device id, to the
 * server as an HTTP GET through OkHttp. The result is recorded in the "brarerexSentTokenToServer"
 * preference, and the local broadcast "brarerexRegistrationComplete" lets listeners react. The
 * request is queued asynchronously, so the outcome is stored from OkHttp callbacks after
 * onHandleIntent has returned. An empty or missing token skips the request, and then neither the
 * preference nor the broadcast is touched.
 */
package com.brarerex.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brarerex.model.GcmRegistrationResponse;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.Logger;
import com.brarerex.utils.PreferenceStore;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * RegistrationIntentService will registers token for push notification.
 */
public class RegistrationIntentService extends IntentService {

    private static final String[] defaultTopics = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    /**
     * This method broadcast the there is change in registration
     */
    private void notifyRegistrationCompleted() {
        Logger.debug("RegIntentService", "notifyRegistrationCompleted");
        // The broadcast carries no result, so receivers read the preference to learn whether
        // registration succeeded.
        Intent registrationComplete = new Intent("brarerexRegistrationComplete");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String refreshToken = intent.getStringExtra("RefreshToken");
            Logger.info("RegIntentService", "FCM Registration Token: " + refreshToken);

            // TextUtils.isEmpty treats both null and "" as empty.
            if (!TextUtils.isEmpty(refreshToken)) {
                sendRegistrationToServer(refreshToken);
            }
        } catch (Exception e) {
            // A failure before the request is queued still marks the token as unsent and
            // broadcasts, so listeners are not left waiting.
            Logger.debug("RegIntentService", "Failed to complete token refresh", e);
            PreferenceStore.putBoolean(getApplicationContext(), "brarerexSentTokenToServer", false);
            notifyRegistrationCompleted();
        }
    }

    private void sendRegistrationToServer(String gcmToken) {
        // The "gcm" action receives the token as gcm_regid and the device id as device_id query
        // parameters.
        String url = "http://www.church.example/android/api.php?action=gcm&gcm_regid=" + gcmToken
                + "&device_id=" + AppUtils.getDeviceId(getApplicationContext());
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue returns at once, so the callbacks run on an OkHttp thread, possibly after this
        // IntentService has stopped. That is why they use the application context.
        httpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Request httpRequest, IOException e) {
                        // A network failure stores false and still broadcasts completion.
                        Logger.debug("RegIntentService", "GCM registrationID sending is failed to our server");
                        PreferenceStore.putBoolean(getApplicationContext(), "brarerexSentTokenToServer", false);
                        notifyRegistrationCompleted();
                    }

                    @Override
                    public void onResponse(Response httpResponse) throws IOException {
                        Logger.debug("RegIntentService", "GCM registrationID is sent to our server");
                        // The body is read once into a string, and that string is what parseAnswer
                        // works from.
                        String responseString = httpResponse.body().string();
                        Logger.debug("RegIntentService", "response::" + responseString);
                        GcmRegistrationResponse response = AppUtils.parseAnswer(new Gson(), httpResponse, responseString, GcmRegistrationResponse.class);
                        // A result of "1" or "2" counts as registered. For example, {"result":"2"}
                        // stores true, while a null parse or any other value stores false.
                        if (response != null && ("1".equalsIgnoreCase(response.result) || "2".equalsIgnoreCase(response.result)))
                            PreferenceStore.putBoolean(getApplicationContext(), "brarerexSentTokenToServer", true);
                        else
                            PreferenceStore.putBoolean(getApplicationContext(), "brarerexSentTokenToServer", false);

                        notifyRegistrationCompleted();
                    }
                });
    }
}
