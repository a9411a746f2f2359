/*
 * Gson wrapper for the "testimonial_list" array, which stays null when that key is absent.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestimonialResponse {
    @SerializedName("testimonial_list")
    public List<TestimonialItem> testimonialItems;
}
