/*
 * Shows a month grid of days with events, driven by one mutable GregorianCalendar,
 * currentCalendar, which the prev and next buttons and edge-cell clicks move by a month. Each move
 * is followed by refreshCalendar, which has the adapter rebuild its days and redraws the grid and
 * the month title. The adapter is built once in onCreate with currentCalendar and
 * CalendarEvent.eventList. A day click selects its cell, may switch month, reselects the clicked
 * date in the redrawn grid and asks the adapter to show that date's events.
 */
package com.brarerex.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.ui.custom.CalendarAdapter;
import com.brarerex.ui.custom.CalendarEvent;

import java.util.GregorianCalendar;

public class DisplayCalandarEventsActivity extends LoaderActivity {

    /**
     * The calendar whose month is displayed; nextMonth and previousMonth change it in place, so
     * refreshCalendar must run after them for the grid and title to match.
     */
    public GregorianCalendar currentCalendar;
    /**
     * A clone taken at creation, so moving currentCalendar later does not change it.
     */
    public GregorianCalendar todayCalendar;
    private TextView monthTextView;
    private CalendarAdapter calendarAdapter;

    /*
     * Set up the toolbar
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.calendar_events);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /*
     * Move the calendar to the next month
     */
    protected void nextMonth() {
        // In the last month of the year the month cannot simply be increased, so the year goes up
        // by one and the date becomes day 1 of the first month; for example month 11 becomes month
        // 0, day 1, of the next year.
        if (currentCalendar.get(GregorianCalendar.MONTH) == currentCalendar.getActualMaximum(GregorianCalendar.MONTH)) {
            currentCalendar.set(currentCalendar.get(GregorianCalendar.YEAR) + 1, currentCalendar
                    .getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            currentCalendar.set(GregorianCalendar.MONTH, currentCalendar.get(GregorianCalendar.MONTH) + 1);
        }
    }

    /*
     * Move the calendar to the previous month
     */
    protected void previousMonth() {
        // Mirror of nextMonth: from the first month it goes to day 1 of the last month of the
        // previous year.
        if (currentCalendar.get(GregorianCalendar.MONTH) == currentCalendar.getActualMinimum(GregorianCalendar.MONTH)) {
            currentCalendar.set(currentCalendar.get(GregorianCalendar.YEAR) - 1, currentCalendar
                    .getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            currentCalendar.set(GregorianCalendar.MONTH, currentCalendar.get(GregorianCalendar.MONTH) - 1);
        }
    }

    /*
    * refresh days and month title
     */
    public void refreshCalendar() {
        // The days must be rebuilt before notifyDataSetChanged, otherwise the grid redraws the old
        // month's cells.
        calendarAdapter.refreshDays();
        calendarAdapter.notifyDataSetChanged();
        monthTextView.setText(DateFormat.format("MMMM yyyy", currentCalendar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);

        // Initialising the toolbar and variables
        setupToolbar();
        currentCalendar = (GregorianCalendar) GregorianCalendar.getInstance();
        todayCalendar = (GregorianCalendar) currentCalendar.clone();
        calendarAdapter = new CalendarAdapter(this, currentCalendar, CalendarEvent.eventList);
        monthTextView = (TextView) findViewById(R.id.tv_month);
        monthTextView.setText(DateFormat.format("MMMM yyyy", currentCalendar));

        // Prev Button OnClick
        ImageButton prevButton = (ImageButton) findViewById(R.id.ib_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Show Previous month
                previousMonth();
                refreshCalendar();

            }
        });

        // Next Button OnClick
        ImageButton nextButton = (ImageButton) findViewById(R.id.Ib_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Show Next Month
                nextMonth();
                refreshCalendar();
            }
        });

        // Handling GridView and setting dates.

        GridView calendarGridView = (GridView) findViewById(R.id.gv_calendar);
        calendarGridView.setAdapter(calendarAdapter);

        calendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarAdapter adapter = (CalendarAdapter) parent.getAdapter();
                adapter.selectCell(view, position);
                String clickedDate = CalendarAdapter.dayStrings.get(position);
                // The day number is the third dash-separated part of the cell's date string with
                // leading zeros stripped, so a part of 05 gives 5.
                int clickedDay = Integer.parseInt(clickedDate.split("-")[2].replaceFirst("^0*", ""));
                // A day above 10 among the first cells can only be a previous-month day shown
                // before day 1, and a day below 7 past position 28 a next-month day, so clicking
                // such a cell switches to that month; day 3 at position 2 stays in the current
                // month.
                if (clickedDay > 10 && position < 8) {
                    previousMonth();
                    refreshCalendar();
                } else if (clickedDay < 7 && position > 28) {
                    nextMonth();
                    refreshCalendar();
                }
                // Selected again after a possible month change and refresh: the clicked day's cell
                // of the grid as redrawn, which after a month change is at another position.
                final int dayPosition = CalendarAdapter.dayStrings.indexOf(clickedDate);
                // Posting defers the selection until the grid has laid out its new child views;
                // getChildAt takes an index among visible children, hence the first visible
                // position is subtracted.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.selectCell(parent.getChildAt(dayPosition - parent.getFirstVisiblePosition()), dayPosition);
                    }
                });

                // Show the events of the clicked date.
                ((CalendarAdapter) parent.getAdapter()).showEvents(clickedDate, DisplayCalandarEventsActivity.this);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        // Home, the toolbar up arrow, acts as back and consumes the event; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }
}
