/*
 * Holds a Gson-parsed result and message reply for reporting success to the user.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

public class ContactUsResponse {
    @SerializedName("result")
    public String result;
    @SerializedName("message")
    public String message;

    public String getMessage() {
        return message;
    }

    /**
     * Only "1" (case ignored) is success, so a null or missing result reads as failure.
     */
    public boolean isSuccess() {
        return "1".equalsIgnoreCase(result);
    }
}
