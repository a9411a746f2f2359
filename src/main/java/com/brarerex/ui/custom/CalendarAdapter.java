/*
 * Builds the cells for an adapter-driven month grid. Each cell holds a "yyyy-MM-dd" string, and
 * the grid spans whole Sunday-first weeks, so it opens with the tail of the previous month and
 * closes with the head of the next. The constructor pins the month to its 1st and records today's
 * key. refreshDays then fills the shared dayStrings list that getCount, getItem and getView read.
 * getView greys out days from other months, paints today cyan, and lets highlightEvents mark dates
 * found in CalendarEvent.eventList.
 */
package com.brarerex.ui.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarerex.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
    /**
     * Static, so all adapters share one list: each constructor replaces it and each refreshDays
     * clears it.
     */
    public static List<String> dayStrings;
    public ArrayList<CalendarEvent> events;
    public GregorianCalendar monthCalendar;
    public GregorianCalendar gridCalendar;
    String lastDateString;

    int cellCount;
    String todayKey;
    private Calendar currentMonth;
    private View selectedView;
    private ArrayList<String> dateCache;
    private GregorianCalendar today;
    private Context context;
    DateFormat dateFormat;
    int weeksInMonth;

    int leadingCells;

    /**
     * firstDayOfWeek is the DAY_OF_WEEK of the month's 1st (1 is Sunday, 7 is Saturday);
     * prevMonthDays is the length of the month before.
     */
    int firstDayOfWeek, prevMonthDays;

    /**
     * currentMonth is the caller's own calendar, so moving it to day 1 changes the caller's object
     * too. today is cloned before that move, so todayKey keeps the original day. Locale.setDefault
     * changes the default for the whole process.
     */
    public CalendarAdapter(Context context, GregorianCalendar gregorianCalendar, ArrayList<CalendarEvent> calendarEvents) {
        events = calendarEvents;
        dayStrings = new ArrayList<>();
        Locale.setDefault(Locale.US);
        currentMonth = gregorianCalendar;
        today = (GregorianCalendar) gregorianCalendar.clone();
        this.context = context;
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);
        dateCache = new ArrayList<>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        todayKey = dateFormat.format(today.getTime());

        refreshDays();

    }

    /**
     * Needs monthCalendar, which refreshDays clones from currentMonth just before calling this.
     * January wraps to December of the year before. Since currentMonth sits on day 1, stepping
     * MONTH back cannot spill into another month.
     */
    private int getPreviousMonthDays() {
        if (currentMonth.get(Calendar.MONTH) == currentMonth.getActualMinimum(Calendar.MONTH)) {

            monthCalendar.set((currentMonth.get(Calendar.YEAR) - 1),
                    currentMonth.getActualMaximum(Calendar.MONTH), 1);

        } else {
            monthCalendar.set(Calendar.MONTH,
                    currentMonth.get(Calendar.MONTH) - 1);
        }

        return monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The view is remembered only when it is not today's cell, so a later selection does not reset
     * today's cyan. A position past the end of the list is painted but not remembered.
     */
    public View selectCell(View view, int position) {
        if (selectedView != null)
            selectedView.setBackgroundColor(Color.parseColor("#343434"));
        view.setBackgroundColor(Color.CYAN);
        if (dayStrings.size() > position && !dayStrings.get(position).equals(todayKey)) {
            selectedView = view;
        }
        return view;
    }

    public void refreshDays() {
        dateCache.clear();
        dayStrings.clear();
        Locale.setDefault(Locale.US);
        monthCalendar = (GregorianCalendar) currentMonth.clone();

        firstDayOfWeek = currentMonth.get(Calendar.DAY_OF_WEEK);
        // Sunday-first weeks, as the grid lays them out, whatever the week rules of the
        // calendar's locale.
        weeksInMonth = (firstDayOfWeek - 1 + currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        // A 31-day month starting on Saturday (7) gives (6+31+6)/7 = 6 weeks, or 42 cells. A
        // 28-day month starting on Sunday gives 4 weeks, or 28 cells.
        cellCount = weeksInMonth * 7;
        prevMonthDays = getPreviousMonthDays();
        // A month starting Wednesday (4) after a 30-day month gives 30-3 = 27, so the grid opens
        // on the 28th, 29th and 30th. The 1st then lands in column 3.
        leadingCells = prevMonthDays - (firstDayOfWeek - 1);

        gridCalendar = (GregorianCalendar) monthCalendar.clone();
        // For a Sunday start this is prevMonthDays+1, which the lenient calendar rolls over to the
        // 1st of the current month, so no leading cells appear.
        gridCalendar.set(java.util.Calendar.DAY_OF_MONTH, leadingCells + 1);

        for (int i = 0; i < cellCount; i++) {
            lastDateString = dateFormat.format(gridCalendar.getTime());
            gridCalendar.add(Calendar.DAY_OF_MONTH, 1);
            dayStrings.add(lastDateString);
        }
    }

    /**
     * Checks every event without stopping. A match swaps in the rounded drawable, replacing the
     * colour set just before and getView's today cyan.
     */
    public void highlightEvents(View view, int position, TextView textView) {
        int eventCount = CalendarEvent.eventList.size();
        for (int eventIndex = 0; eventIndex < eventCount; eventIndex++) {
            String eventDate = CalendarEvent.eventList.get(eventIndex).date;
            if (dayStrings.size() > position && dayStrings.get(position).equals(eventDate)) {
                view.setBackgroundColor(Color.parseColor("#343434"));
                view.setBackgroundResource(R.drawable.rounded_celll);
                textView.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Shows a dialog only for the first event whose date matches, then returns. No match shows
     * nothing.
     */
    public void showEvents(String eventDate, final Activity activity) {
        String eventDateOrigin, eventNameOrigin, eventLocation, eventTimeOrigin;
        int eventCount = CalendarEvent.eventList.size();
        for (int eventIndex = 0; eventIndex < eventCount; eventIndex++) {

            CalendarEvent calendarEvent = CalendarEvent.eventList.get(eventIndex);
            eventDateOrigin = calendarEvent.date;
            eventNameOrigin = calendarEvent.name;
            eventLocation = calendarEvent.venue;
            eventTimeOrigin = calendarEvent.time;

            if (eventDate.equals(eventDateOrigin)) {
                new AlertDialog.Builder(context).setIcon(R.drawable.ic_news_event).setTitle("Date: " + eventDateOrigin).setMessage("Event: " + eventNameOrigin + "\n\n" + "Venue: " + eventLocation + "\n\n" + "Event Time: " + eventTimeOrigin).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                return;
            }
        }


    }

    @Override
    public int getCount() {
        return dayStrings.size();
    }

    @Override
    public Object getItem(int position) {
        return dayStrings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cal_item, null);
        }


        TextView dateTextView = (TextView) convertView.findViewById(R.id.date);

        // The third field is the day; leading zeros are stripped, so "05" shows as "5".
        String date = dayStrings.get(position);

        String[] dateParts = date.split("-");
        String dayString = dateParts[2];

        String day = dayString.replaceFirst("^0*", "");
        // In the Wednesday example, positions 0-2 hold 28-30 and turn grey, while position 3 holds
        // 1 and stays white.
        if (Integer.parseInt(day) > 1 && position < firstDayOfWeek) {
            dateTextView.setTextColor(Color.GRAY);
            dateTextView.setClickable(false);
            dateTextView.setFocusable(false);
        } else if (Integer.parseInt(day) < 7 && position > 28) {
            dateTextView.setTextColor(Color.GRAY);
            dateTextView.setClickable(false);
            dateTextView.setFocusable(false);
        } else {
            dateTextView.setTextColor(Color.WHITE);
        }


        if (dayStrings.get(position).equals(todayKey)) {
            convertView.setBackgroundColor(Color.CYAN);
        } else {
            convertView.setBackgroundColor(Color.parseColor("#343434"));
        }

        dateTextView.setText(day);

        // Runs last so an event's drawable overrides the colours set above.
        highlightEvents(convertView, position, dateTextView);


        return convertView;
    }


}
