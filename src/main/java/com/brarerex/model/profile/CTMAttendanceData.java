/*
 * Outer attendance reply; BarChartAttedanceActivity treats a null result from this getter as an
 * error.
 */
package com.brarerex.model.profile;

public class CTMAttendanceData {

    private CTMAttendanceResponse GetMemeberAttendanceResult;

    public CTMAttendanceResponse getGetMemeberAttendanceResult() {
        return GetMemeberAttendanceResult;
    }
}
