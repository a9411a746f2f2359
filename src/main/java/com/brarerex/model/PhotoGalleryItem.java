/*
 * One gallery image URL from "Image_url"; Serializable, so it can be passed in an Intent or
 * Bundle.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoGalleryItem implements Serializable{
    @SerializedName("Image_url")
    public String imageUrl;
}
