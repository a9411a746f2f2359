/*
 * Attendance result: member id, joining date string and the percentage set, which may be null and
 * is then reported as unavailable.
 */
package com.brarerex.model.profile;

public class CTMAttendanceResponse {

    public CTMAttendanceList Percentages;
    public String CtmId;
    public String JoiningDate;

    public CTMAttendanceList getPercentages() {
        return Percentages;
    }
}
