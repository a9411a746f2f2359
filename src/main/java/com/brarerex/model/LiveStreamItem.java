/*
 * Gson model holding one stream URL, read from the "live_url" key.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

public class LiveStreamItem {
    @SerializedName("live_url")
    public String live_url;
}
