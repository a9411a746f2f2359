package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

/**
 * GcmRegistrationResponse is used parse the response of GCM Registration.
 */
public class GcmRegistrationResponse {
    @SerializedName("result")
    public String result;
    @SerializedName("message")
    public String message;
}
