/*
 * Holds the attendance percentages for 3, 6 and 12 months, which the bar chart plots in that
 * order; each is 0 when unset.
 */
package com.brarerex.model.profile;

public class CTMAttendanceList {

    public int ThreeMonths;
    public int SixMonths;
    public int TwelveMonths;

    public int getThreeMonths() {
        return ThreeMonths;
    }

    public int getSixMonths() {
        return SixMonths;
    }

    public int getTwelveMonths() {
        return TwelveMonths;
    }
}
