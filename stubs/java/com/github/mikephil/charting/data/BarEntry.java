// Stand-in for MPAndroidChart (not served by any registry): one bar's value at its x index.
package com.github.mikephil.charting.data;

public class BarEntry {

    final float value;
    final int xIndex;

    public BarEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
