/*
 * Gson wrapper for the "count_down_events" array, which stays null when that key is absent.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountDownTimerResponse {
    @SerializedName("count_down_events")
    public List<CountDownItems> countDownItems;
}
