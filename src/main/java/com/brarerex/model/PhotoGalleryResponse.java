/*
 * Gson wrapper holding the "photo_gallery_view" images as a concrete ArrayList.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PhotoGalleryResponse {

    @SerializedName("photo_gallery_view")
    public ArrayList<PhotoGalleryItem> photoGalleryItemList;

}
