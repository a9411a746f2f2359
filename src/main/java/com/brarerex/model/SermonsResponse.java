/*
 * Wraps the list under the key spelled "seromans", which must match the JSON exactly.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SermonsResponse {
    @SerializedName("seromans")
    public ArrayList<SermonItem> sermonsList;
}
