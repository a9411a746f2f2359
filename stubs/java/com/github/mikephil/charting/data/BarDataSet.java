// Stand-in for MPAndroidChart (not served by any registry): the bars of one series and their colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

    final List<BarEntry> entries;
    final String label;
    int[] colors = {0xFF607D8B};

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Sets the bar colours, used in turn. */
    public void setColors(int[] colors) {
        this.colors = colors;
    }
}
