/*
 * Gson wrapper for the "photo_gallery" array, which stays null when the key is absent.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotosResponse {
    @SerializedName("photo_gallery")
    public List<PhotoItem> photoItems;
}
