// Stand-in for MPAndroidChart (not served by any registry): its colour template.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /** Bright colours, used in turn for the bars. */
    public static final int[] COLORFUL_COLORS = {0xFFC12552, 0xFFFF6600, 0xFFF5C700, 0xFF6A961F, 0xFFB36435};
}
