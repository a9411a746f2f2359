/*
 * Gson wrapper holding the "video_gallery" entries as an ArrayList.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideosResponse {

    @SerializedName("video_gallery")
    public ArrayList<VideoItem> videoList;

}
