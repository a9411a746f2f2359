/*
 * Gson model of a video entry. All six values, including date and duration, stay as the server's
 * strings.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

public class VideoItem {
    @SerializedName("video_title")
    public String videoTitle;

    @SerializedName("video_desc")
    public String description;

    @SerializedName("date")
    public String date;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("video_duration")
    public String duration;

    @SerializedName("video_url")
    public String videoUrl;

}
