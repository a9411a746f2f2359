/*
 * Wraps the list under the capitalised "Live" key; Gson matches names case-sensitively.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveStreamResponse {
    @SerializedName("Live")
    public List<LiveStreamItem> liveStreamItems;
}
