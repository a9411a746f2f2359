/*
 * Shows five service entries and, after a yes/no dialog, adds the tapped service to the device
 * calendar for a Sunday. onCreateView sends every entry's click to onClick, which opens the
 * dialog. The dialog's listener keeps the clicked view and later hands it to addServiceToCalendar.
 * That method picks the start and end hours and the title from the view id alone, then moves the
 * date forward to a Sunday before passing both times to CalendarHelper.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarerex.R;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.CalendarHelper;
import com.brarerex.utils.ChoiceListener;

import java.util.Calendar;

public class ServicesFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_services, container, false);

        // All five entries share this fragment as their listener; they are told apart only later,
        // by view id.
        view.findViewById(R.id.service1).setOnClickListener(this);
        view.findViewById(R.id.service2).setOnClickListener(this);
        view.findViewById(R.id.service3).setOnClickListener(this);
        view.findViewById(R.id.service4).setOnClickListener(this);
        view.findViewById(R.id.service5).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(final View view) {
        AppUtils.showAlertDialog(getActivity(), getString(R.string.add_service_title),
                getString(R.string.add_service_desc),
                getString(android.R.string.yes), getString(android.R.string.no),
                true, new ChoiceListener() {
                    @Override
                    public void onChoice(int selection) {
                        // Only a selection value of 1 adds the event; any other value closes the
                        // dialog and does nothing more.
                        if (selection == 1) {
                            addServiceToCalendar(view);
                        }
                    }
                });
    }

    private void addServiceToCalendar(View view) {
        String title = null;

        // Both calendars start at the current date and time. The switch overwrites only hour,
        // minute and second, so the day stays today until the Sunday shift below.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        // Each case sets a start, an end on the same day and a matching title; for example, the
        // fourth entry runs from 17:30 to 19:00.
        switch (view.getId()) {
            case R.id.service1:
                cal1.set(Calendar.HOUR_OF_DAY, 6);
                cal1.set(Calendar.MINUTE, 0);
                cal1.set(Calendar.SECOND, 0);

                cal2.set(Calendar.HOUR_OF_DAY, 8);
                cal2.set(Calendar.MINUTE, 0);
                cal2.set(Calendar.SECOND, 0);

                title = "Example Church - 1st Service";
                break;
            case R.id.service2:
                cal1.set(Calendar.HOUR_OF_DAY, 9);
                cal1.set(Calendar.MINUTE, 0);
                cal1.set(Calendar.SECOND, 0);

                cal2.set(Calendar.HOUR_OF_DAY, 11);
                cal2.set(Calendar.MINUTE, 0);
                cal2.set(Calendar.SECOND, 0);
                title = "Example Church - 2nd Service";
                break;
            case R.id.service3:
                cal1.set(Calendar.HOUR_OF_DAY, 12);
                cal1.set(Calendar.MINUTE, 0);
                cal1.set(Calendar.SECOND, 0);

                cal2.set(Calendar.HOUR_OF_DAY, 14);
                cal2.set(Calendar.MINUTE, 0);
                cal2.set(Calendar.SECOND, 0);
                title = "Example Church - 3rd Service";
                break;
            case R.id.service4:
                cal1.set(Calendar.HOUR_OF_DAY, 17);
                cal1.set(Calendar.MINUTE, 30);
                cal1.set(Calendar.SECOND, 0);

                cal2.set(Calendar.HOUR_OF_DAY, 19);
                cal2.set(Calendar.MINUTE, 0);
                cal2.set(Calendar.SECOND, 0);
                title = "Example Church - 4th Service";
                break;
            case R.id.service5:
                cal1.set(Calendar.HOUR_OF_DAY, 18);
                cal1.set(Calendar.MINUTE, 30);
                cal1.set(Calendar.SECOND, 0);

                cal2.set(Calendar.HOUR_OF_DAY, 20);
                cal2.set(Calendar.MINUTE, 0);
                cal2.set(Calendar.SECOND, 0);
                title = "Example Church - 5th Service";
                break;
        }

        int day = cal1.get(Calendar.DAY_OF_WEEK);

        // Move to the next Sunday unless today is Sunday and the service is still ahead
        if (day != Calendar.SUNDAY || cal1.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis()) {
            // Counts days forward to a Sunday, where Calendar.SUNDAY is 1. On a Wednesday (4) the
            // offset is 7 - 4 + 1 = 4 and on a Saturday (7) it is 1. On a Sunday whose start time
            // has already passed it is 7, which gives the following week.
            int offsetDays = 7 - day + Calendar.SUNDAY;

            // Both calendars get the same offset, so the end stays on the same day as the start.
            cal1.add(Calendar.DAY_OF_MONTH, offsetDays);
            cal2.add(Calendar.DAY_OF_MONTH, offsetDays);
        }

        // Passes the title, an empty string, the address resource and both calendars on;
        // CalendarHelper creates the event.
        CalendarHelper.addEvent(getActivity(), title, "",
                getString(R.string.brarerex_address),
                cal1, cal2);
    }
}
