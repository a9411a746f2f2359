/*
 * Loads event data from the server and binds it to a card list, with a details dialog per card and
 * a floating button leading to a calendar screen. Control runs from onCreateView or the refresh
 * button into loadEvents, which asks AppUtils to check connectivity and then enqueues an OkHttp
 * request. Its callbacks run on a background thread, so every view change they cause is posted
 * with runOnUiThread. The activity field, set in onCreateView, is shared by the callbacks and the
 * adapter, and the adapter writes the fragment's headerDate field as it binds each row.
 */
package com.brarerex.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brarerex.R;
import com.brarerex.model.EventsItem;
import com.brarerex.model.EventsResponse;
import com.brarerex.ui.DisplayCalandarEventsActivity;
import com.brarerex.ui.MainActivity;
import com.brarerex.ui.custom.CalendarEvent;
import com.brarerex.utils.ActivityNavigator;
import com.brarerex.utils.AlertConfirmListener;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the events list, fetched each time the view is created or refresh is tapped, and feeds the
 * same items to CalendarEvent.eventList.
 */
public class EventsFragment extends Fragment implements View.OnClickListener {

   private RecyclerView recyclerView;
   private ProgressBar progressBar;
   private MainActivity activity;
   private FloatingActionButton fab;
   private ImageView refreshButton;
   /**
    * Written by formatDate and read right after it in bindItem, so it holds the month and year of
    * the row currently being bound, not of any fixed row.
    */
   private String headerDate;
   private final String TAG = "EventsFragment";

   public EventsFragment() {
   }

   /**
    * Called from the HTTP callback thread. It does nothing once the activity is null or finishing;
    * otherwise it posts the adapter swap and the calendar rebuild together to the UI thread.
    */
   private void populateEvents(final EventsResponse eventsResponse) {
      if (null != activity && !activity.isFinishing()) {
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // A new adapter per load also starts its animation mark again at -1, so the rows of
               // a fresh load slide in again.
               recyclerView.setAdapter(new EventsAdapter(getContext(), eventsResponse.eventItems));
               //Populate Calendar Events
               CalendarEvent.eventList = new ArrayList<>();
               // The assignment above gives each load a fresh eventList, so this loop replaces the
               // calendar's events rather than adding to those of the last load.
               for (int i = 0; eventsResponse.eventItems.size() > i; i++) {
                  EventsItem eventsItem = eventsResponse.eventItems.get(i);
                  // Each calendar entry takes the start date, title, place and time of the same
                  // item, in that order.
                  CalendarEvent calendarEvent = new CalendarEvent(
                        eventsItem.startDate, eventsItem.eventTitle, eventsItem.eventPlace,
                        eventsItem.eventTime);
                  CalendarEvent.eventList.add(calendarEvent);
               }
            }
         });
      }
   }

   /**
    * Callable from any thread, because the dialog is always shown through runOnUiThread; the
    * confirm listener is empty.
    */
   private void showEventDialog(final String title, final String message) {
      getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            AppUtils.showAlertDialog(getActivity(), title, message, getString(android.R.string.ok), new AlertConfirmListener() {
               @Override public void onConfirm() {}
            });
         }
      });
   }

   private void loadEvents() {
      // The spinner and refresh button change only once connectivity is confirmed; on cancel or a
      // failed request the refresh button is shown so the user can retry.
      AppUtils.checkConnection(activity, new AppUtils.ActionCallback() {
         @Override
         public void onConnected() {
            refreshButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The URL comes from the api_events string resource, so the fragment must still be
            // attached when getString runs here.
            new OkHttpClient().newCall(new Request.Builder().url(getString(R.string.api_events)).build())
                  .enqueue(new Callback() {
               @Override public void onFailure(Request httpRequest, IOException e) {
                  Logger.debug(TAG, "onFailure");
                  // The refresh button comes back so the user can try again.
                  hideProgress();
                  activity.runOnUiThread(new Runnable() {
                     @Override public void run() {
                        refreshButton.setVisibility(View.VISIBLE);
                     }
                  });
               }

               // body().string() reads the whole body at once, and the raw text is logged before
               // AppUtils.parseAnswer turns it into an EventsResponse using Gson and the HTTP
               // response.
               @Override public void onResponse(Response httpResponse) throws IOException {
                  Logger.debug(TAG, "onResponse");
                  Gson gson = new Gson();
                  String response = httpResponse.body().string();
                  Logger.debug(TAG, "response::" + response);
                  EventsResponse eventsResponse = AppUtils.parseAnswer(gson, httpResponse, response, EventsResponse.class);
                  // A null result is handled like a network failure: calling onFailure directly
                  // hides the spinner and brings back the refresh button.
                  if (eventsResponse == null) {
                     onFailure(httpResponse.request(), new IOException("Unexpected answer " + httpResponse.code()));
                     return;
                  }
                  // The list is posted before the spinner is hidden; both go through
                  // runOnUiThread, so they reach the UI thread in this order.
                  populateEvents(eventsResponse);
                  hideProgress();
               }
            });
         }

         @Override
         public void onNotConnected() {
            // Only the refresh button changes on this path, since the spinner is shown only after
            // connectivity is confirmed.
            refreshButton.setVisibility(View.VISIBLE);
         }
      });
   }

   /**
    * Callable from the callback thread; it skips the post when the activity is null or finishing.
    */
   private void hideProgress() {
      if (null != activity && !activity.isFinishing()) {
         activity.runOnUiThread(new Runnable() {
            @Override public void run() {
               progressBar.setVisibility(View.GONE);
            }
         });
      }
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The host must be a MainActivity or this cast throws, and onViewCreated relies on this
      // field to call setAppBarExpanded.
      activity = (MainActivity) getActivity();
      View view = inflater.inflate(R.layout.fragment_events, container, false);
      recyclerView = (RecyclerView) view.findViewById(R.id.recyclerviewEvents);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
      fab = (FloatingActionButton) view.findViewById(R.id.fab);
      fab.setOnClickListener(this);
      refreshButton = (ImageView) view.findViewById(R.id.refreshButton);
      // The fetch starts as soon as the views exist, so each newly created view triggers a fresh
      // request.
      loadEvents();
      refreshButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            loadEvents();
         }
      });
      return view;
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Marks the fragment as having options-menu items; this class overrides no menu callbacks.
      setHasOptionsMenu(true);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Collapses the host's app bar each time this view is created.
      activity.setAppBarExpanded(false);
   }

   @Override
   public void onClick(View view) {
      // Only the floating button is handled here; it passes the tapped view and a name string to
      // ActivityNavigator to open the calendar activity.
      if (view.getId() == R.id.fab) {
         ActivityNavigator.startActivity(getActivity(), DisplayCalandarEventsActivity.class, view, "calandarFullView");
      }
   }

   /**
    * Binds EventsItem rows to cards from the list given at construction, which it never changes.
    */
   private class EventsAdapter extends RecyclerView.Adapter {

      private Context context;
      /**
       * Highest position that has played the slide-in so far; -1 means none has.
       */
      private int lastAnimatedPosition = -1;
      private List<EventsItem> items;

      public EventsAdapter(Context context, List<EventsItem> items) {
         this.context = context;
         this.items = items;
      }

      @Override
      public int getItemCount() {
         return items.size();
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return inflateViewHolder(parent, viewType);
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         bindItem((EventViewHolder) holder, position);
      }

      /**
       * Parses startDate as yyyy-MM-dd and returns its two-digit day, so a date on the ninth gives
       * "09". As a side effect it sets headerDate to the month name from AppUtils.getMonthName, a
       * comma and a space, and the four-digit year. On a ParseException it returns an empty string
       * and leaves headerDate as the previous row set it.
       */
      private String formatDate(String startDate) {
         String format = "yyyy-MM-dd";
         SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
         String formattedDate = "";
         try {
            Date date = simpleDateFormat.parse(startDate);
            formattedDate = (String) DateFormat.format("dd", date);
            String monthNumber = (String) DateFormat.format("MM", date);
            String yearNumber = (String) DateFormat.format("yyyy", date);
            headerDate = AppUtils.getMonthName(monthNumber) + ", " + yearNumber;
         } catch (ParseException e) {
            e.printStackTrace();
         }
         return formattedDate;
      }

      /**
       * Slides a card in only when its position is past every one animated before, so scrolling
       * back never replays it. For example, after positions 0 to 5 have bound, rebinding 3 does
       * nothing, while binding 6 animates and moves the mark to 6.
       */
      private void animateItem(View view, int position) {
         if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom));
            lastAnimatedPosition = position;
         }
      }

      public class EventViewHolder extends RecyclerView.ViewHolder {

         private final View cardView;
         private final TextView dayText;
         private final TextView titleText;
         private final TextView placeText;
         private final TextView timeText;
         private final TextView dateText;

         EventViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            dayText = (TextView) itemView.findViewById(R.id.eventDayTV);
            titleText = (TextView) itemView.findViewById(R.id.eventTitleTV);
            placeText = (TextView) itemView.findViewById(R.id.eventPlaceTV);
            timeText = (TextView) itemView.findViewById(R.id.eventTimeTV);
            dateText = (TextView) itemView.findViewById(R.id.eventDateTV);
         }
      }

      public EventViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext())
               .inflate(R.layout.events_list_item, parent, false);
         return new EventViewHolder(view);
      }

      /**
       * Stops any running slide-in on the card, then calls the base class's
       * onViewDetachedFromWindow directly, because this adapter's own override routes back here.
       */
      public void clearAnimation(EventViewHolder viewHolder) {
         viewHolder.cardView.clearAnimation();
         super.onViewDetachedFromWindow(viewHolder);
      }

      /**
       * formatDate must run before dateText is set, because it is the call that writes headerDate
       * for this row.
       */
      public void bindItem(final EventViewHolder viewHolder, int position) {
         final EventsItem item = items.get(position);
         viewHolder.dayText.setText(formatDate(item.startDate));
         viewHolder.titleText.setText(item.eventTitle);
         viewHolder.placeText.setText(item.eventPlace);
         viewHolder.timeText.setText("Event Time: " + item.eventTime);
         viewHolder.dateText.setText(headerDate);
         viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog shows the raw startDate string rather than the formatted day.
               showEventDialog(item.eventTitle, "Venue: " + item.eventPlace + "\n\nEvent Start "
                     + "Date: " + item.startDate + "\n\nEvent Time: " + item.eventTime);
            }
         });
         animateItem(viewHolder.cardView, position);
      }

      @Override
      public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
         // The cast holds because inflateViewHolder makes only EventViewHolder instances.
         clearAnimation((EventViewHolder) holder);
      }
   }
}
