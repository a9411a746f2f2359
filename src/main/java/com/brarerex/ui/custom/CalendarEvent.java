package com.brarerex.ui.custom;

import java.util.ArrayList;

/**
 * One event for the calendar screen. EventsFragment fills eventList from the events response and
 * CalendarAdapter reads it; date is "yyyy-MM-dd".
 */
public class CalendarEvent {

    public static ArrayList<CalendarEvent> eventList = new ArrayList<>();

    public String date;
    public String name;
    public String venue;
    public String time;

    public CalendarEvent(String date, String name, String venue, String time) {
        this.date = date;
        this.name = name;
        this.venue = venue;
        this.time = time;
    }
}
