// Stand-in for MPAndroidChart (not served by any registry): the x labels and the bars a chart draws.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    private final List<String> labels;
    private final BarDataSet dataSet;

    public BarData(List<String> labels, BarDataSet dataSet) {
        this.labels = labels;
        this.dataSet = dataSet;
    }

    public int getEntryCount() {
        return dataSet.entries.size();
    }

    public float getValue(int index) {
        return dataSet.entries.get(index).value;
    }

    public int getColor(int index) {
        return dataSet.colors[index % dataSet.colors.length];
    }

    /** The x label of the bar, empty where there is none. */
    public String getLabel(int index) {
        int x = dataSet.entries.get(index).xIndex;
        return x >= 0 && x < labels.size() ? labels.get(x) : "";
    }
}
