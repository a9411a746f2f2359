/*
 * Gson model for one event. Its description comes from "event_desc", unlike the
 * "event_description" key read from pushes, and the dates stay raw strings.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

public class EventsItem {

    @SerializedName("event_title")
    public String eventTitle;

    @SerializedName("event_desc")
    public String eventDescription;

    @SerializedName("event_time")
    public String eventTime;

    @SerializedName("event_place")
    public String eventPlace;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

}
