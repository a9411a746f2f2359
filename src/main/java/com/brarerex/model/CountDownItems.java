/*
 * Gson model for one countdown event entry. Every value, including start and end dates, stays the
 * raw JSON string and is not converted while parsing.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

public class CountDownItems {
    @SerializedName("event_title")
    public String eventTitle;

    @SerializedName("event_time")
    public String eventTime;

    @SerializedName("event_place")
    public String eventPlace;

    @SerializedName("event_type")
    public String eventType;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;
}
