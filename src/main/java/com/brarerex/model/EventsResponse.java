/*
 * Gson wrapper for the "all_events" array, which stays null when that key is missing.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventsResponse {
    @SerializedName("all_events")
    public List<EventsItem> eventItems;
}
