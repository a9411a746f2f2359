/*
 * Gson model for a photo entry, with id from "ID" and title from "post_name".
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

public class PhotoItem {
    @SerializedName("ID")
    public String id;

    @SerializedName("post_name")
    public String title;

    /**
     * Has no annotation, so Gson fills it only from a JSON key named exactly "thumb".
     */
    public String thumb;
}
