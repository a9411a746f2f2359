/*
 * Shows a static info page with a title and an HTML description, and above it a countdown to an
 * event fetched from a web endpoint. onCreateView inflates the view and binds the widgets, then
 * calls fetchCountDown. fetchCountDown checks connectivity, enqueues an OkHttp request and parses
 * the JSON reply with Gson. When the first item qualifies, the item list goes to startCountDown.
 * startCountDown moves to the UI thread and posts a Runnable on a Handler that recomputes days,
 * hours, minutes and seconds each second until the start time has passed. The handler and ticker
 * fields are shared with onDestroyView, which cancels the pending tick.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brarerex.R;
import com.brarerex.model.CountDownItems;
import com.brarerex.model.CountDownTimerResponse;
import com.brarerex.ui.MainActivity;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.Logger;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AboutBrarerexFragment extends Fragment {

    /**
     * Assigned in onCreateView and bindViews, and written only by the ticker and the fetch
     * callback's UI-thread runnables.
     */
    private TextView countDownTitle,dayText,hourText,minuteText,secondText;
    private RelativeLayout countDownLayout;
    private boolean active = true;
    private String tag = "AboutCalvarFragment";
    /**
     * Both stay null until a reply starts the countdown, which is why onDestroyView checks handler
     * before removing the ticker.
     */
    private Handler handler;
    private Runnable ticker;
    /**
     * Assigned in onCreate; used for the connection check and for the header setup in
     * configureActivity.
     */
    private MainActivity activity;

    /**
     * Precondition: items is non-empty, which fetchCountDown checks; only the first item is read.
     * Its startDate and eventTime are joined with one space, so the result must match the pattern
     * below as a whole, date first, then a 12-hour time with an AM/PM marker.
     */
    private void startCountDown(final List<CountDownItems> items) {

        final String eventDateTime = items.get(0).startDate + " " + items.get(0).eventTime;
        // Locale.US makes the AM/PM marker parse the same way whatever the device locale is.
        final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
        // This runs on OkHttp's callback thread, so the Handler is created inside runOnUiThread; a
        // no-argument Handler binds to the current thread's looper, and the ticker must run where
        // it may touch views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                handler = new Handler();
                // Ticks every second until the event start time has passed
                ticker = new Runnable() {


                    @Override
                    public void run() {
                        // The next tick is queued before any work is done. removeCallbacks below
                        // cancels this same queued tick.
                        handler.postDelayed(this, 1000);

                        Date startTime;Date currentTime;
                        // Milliseconds left until the start, set only in the not-yet-started
                        // branch.
                        long diff = 0;
                        try {
                            // Parsing happens on every tick. A bad date is caught below and stops
                            // the ticker, as it would fail the same way each second.
                            startTime = formatter.parse(eventDateTime);
                            currentTime = new Date();

                            // Once the current time is strictly after the start, both countdown
                            // views are hidden and the tick queued at the top of this run is
                            // removed, so the loop ends here.
                            if(currentTime.after(startTime) && !currentTime.equals(startTime)){
                                countDownLayout.setVisibility(View.GONE);
                                countDownTitle.setVisibility(View.GONE);
                                handler.removeCallbacks(ticker);
                            }else {
                                diff = startTime.getTime() - currentTime.getTime();

                                // Integer division truncates, and each field subtracts the larger
                                // units already counted. For example, diff = 93,784,000 ms gives
                                // days 1, hours 26 − 24 = 2, minutes 1563 − 1440 − 120 = 3 and
                                // seconds 93784 − 86400 − 7200 − 180 = 4.
                                long days = diff / (24 * 60 * 60 * 1000);
                                long hours = diff / (60 * 60 * 1000) - days * 24;
                                long minutes = diff / (60 * 1000) - days * 24 * 60 - hours * 60;
                                long seconds = diff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60;


                                // %02d pads to at least two digits, so 4 shows as "04"; a day
                                // count above 99 prints with all its digits.
                                String day = String.format("%02d",  days);
                                String hour =  String.format("%02d", hours);
                                String minute = String.format("%02d", minutes);
                                String second =   String.format("%02d", seconds);

                                // All four fields read "00" when less than one second is left.
                                // Only the layout is hidden here; the title stays until a later
                                // tick finds the time has passed.
                                if(day.equalsIgnoreCase("00") && hour.equalsIgnoreCase("00") && minute.equalsIgnoreCase("00") && second.equalsIgnoreCase("00")){
                                    countDownLayout.setVisibility(View.GONE);
                                }else {

                                    countDownLayout.setVisibility(View.VISIBLE);
                                    // The title and the digits are rewritten on every tick, from
                                    // the same first item.
                                    countDownTitle.setText(items.get(0).eventTitle);
                                    dayText.setText("" + day);
                                    hourText.setText("" + hour);
                                    minuteText.setText("" + minute);
                                    secondText.setText("" +second);

                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.removeCallbacks(ticker);
                        }


                    }
                };

                // A zero delay makes the first tick run at once instead of a second later.
                handler.postDelayed(ticker, 0);

            }
        });
    }

    /**
     * The request is built only when AppUtils.checkConnection calls onConnected. The countdown starts only
     * for a first item whose eventType is non-empty and is not "every_sunday" (case-insensitive).
     * A missing or empty list hides both countdown views.
     */
    private void fetchCountDown() {

        AppUtils.checkConnection(activity, new AppUtils.ActionCallback() {

            @Override
            public void onConnected() {
                Request request = new Request.Builder()
                        .url(getString(R.string.api_countdowntimer))
                        .build();
                // A new client is built for each fetch.
                OkHttpClient httpClient = new OkHttpClient();
                // enqueue delivers the callbacks off the UI thread, so every view change below
                // goes through runOnUiThread.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Logger.debug(tag, "onFailure");
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // After the fragment is detached, getActivity() would return null, and the
                        // runOnUiThread calls below would fail.
                        if (!isAdded())
                            return;
                        Logger.debug(tag, "onResponse");
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        // The body can be read only once, so the string is read here and passed to
                        // parseAnswer together with the response.
                        String output = response.body().string();
                        Logger.debug(tag, "response::" + output);
                        CountDownTimerResponse timerResponse = AppUtils.parseAnswer(gson, response, output, CountDownTimerResponse.class);
                        if (timerResponse == null) {
                            // A reply that does not parse goes the failure route, which only logs;
                            // the countdown views are left as they are.
                            onFailure(response.request(), new IOException("Unexpected answer " + response.code()));
                            return;
                        }
                        if (timerResponse.countDownItems != null && (timerResponse.countDownItems.size() > 0)) {
                            String eventValue = timerResponse.countDownItems.get(0).eventType;
                            Logger.debug(tag, "eventValue::" + eventValue);
                            if (eventValue != null && (eventValue.length() > 0) && !eventValue.equalsIgnoreCase("every_sunday")) {
                                startCountDown(timerResponse.countDownItems);
                            }

                        }else{
                            // This callback is not on the UI thread, so the views are hidden
                            // through the activity.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    countDownTitle.setVisibility(View.GONE);
                                    countDownLayout.setVisibility(View.GONE);
                                }
                            });

                        }

                    }
                });
            }

            // Without a connection nothing is requested and no countdown starts.
            @Override
            public void onNotConnected() {

            }
        });
    }

    /**
     * Must run before fetchCountDown in onCreateView, so that the ticker finds these four digit
     * views assigned.
     */
    private void bindViews(View rootView){

        dayText = (TextView) rootView.findViewById(R.id.txtTimerDay);
        hourText = (TextView) rootView.findViewById(R.id.txtTimerHour);
        minuteText = (TextView) rootView.findViewById(R.id.txtTimerMinute);
        secondText = (TextView) rootView.findViewById(R.id.txtTimerSecond);

    }

    /**
     * Called from onViewCreated; it relies on activity having been set in onCreate.
     */
    private void configureActivity() {
        activity.setHeaderImage(R.drawable.brarerex_church, 0);
        activity.setAppBarExpanded(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same static_info_layout is used by AboutPastorFragment; here its image is hidden and
        // its countdown area is kept.
        View rootView = inflater.inflate(R.layout.static_info_layout, container, false);

        TextView titleTV = (TextView) rootView.findViewById(R.id.titleTV);
        ImageView iv = (ImageView) rootView.findViewById(R.id.imageView);
        TextView descriptionTV = (TextView) rootView.findViewById(R.id.descriptionTV);
        countDownTitle=(TextView) rootView.findViewById(R.id.countDownTimerTV);
        countDownLayout = (RelativeLayout) rootView.findViewById(R.id.countDowntimerLayout);
        iv.setVisibility(View.GONE);
        titleTV.setVisibility(View.VISIBLE);

        bindViews(rootView);

        titleTV.setText(R.string.biggest_church_in_india);
        String desc = getResources().getString(R.string.church_description);
        // Html.fromHtml renders the markup held in the string resource.
        descriptionTV.setText(Html.fromHtml(desc));

        // A fetch is started for every new view, so each recreated view runs its own countdown.
        fetchCountDown();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast throws ClassCastException unless getActivity() is a MainActivity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configureActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ticker writes into this view; a new view fetches and starts its own.
        if (handler != null)
            handler.removeCallbacks(ticker);
    }
}
