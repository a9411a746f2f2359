/*
 * Gson model for one testimonial entry. The field named title receives the "tb_testimonial" value.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

public class TestimonialItem {
    @SerializedName("tb_name")
    public String name;
    @SerializedName("tb_location")
    public String location;
    @SerializedName("tb_testimonial")
    public String title;
}
