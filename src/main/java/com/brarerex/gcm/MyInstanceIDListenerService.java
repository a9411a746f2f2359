/*
 * When Firebase issues a new instance-ID token, logs it and starts RegistrationIntentService to
 * send it to the server.
 */
package com.brarerex.gcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyInstanceIDLS", "Refreshed token: " + refreshedToken);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // This key must match the one RegistrationIntentService reads in onHandleIntent.
        intent.putExtra("RefreshToken", refreshedToken);
        startService(intent);
    }
}
