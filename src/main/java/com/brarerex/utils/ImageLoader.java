/*
 * Gives callers Picasso's shared loader for a context through one entry point.
 */
package com.brarerex.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class ImageLoader {

    public static Picasso with(Context context) {
        return Picasso.with(context);
    }
}
