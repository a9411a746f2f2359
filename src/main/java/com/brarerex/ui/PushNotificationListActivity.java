/*
 * Lists events stored in a local database through Storm, shown as cards in a vertical list;
 * tapping a card opens NotificationDetailsFragment for that event. Loading runs in LoadEventsTask:
 * the spinner starts, all events are queried off the UI thread, and the list or a refresh button
 * is shown. Swipe-to-refresh and the refresh button both start a new task. When opened with
 * EXTRA_NOTIFICATION_EVENT_ID, onCreate looks that event up at once and shows its details before
 * the list loads.
 */
package com.brarerex.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.bible.AppDatabase;
import com.brarerex.bible.model.Event;
import com.brarerex.utils.Logger;
import com.brarerex.utils.AppUtils;
import com.brarerex.ui.fragments.NotificationDetailsFragment;

import java.util.List;

import ru.noties.storm.Query;
import ru.noties.storm.DatabaseManager;
import ru.noties.storm.Storm;

public class PushNotificationListActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView refreshButton;
    /**
     * -1 means no event was named in the intent; any other value triggers the direct lookup in
     * onCreate.
     */
    private long eventId = -1;

    /**
     * onPreExecute and onPostExecute run on the UI thread and touch views; only the query in
     * doInBackground runs on a worker thread.
     */
    private class LoadEventsTask extends AsyncTask<Void, Void, List<Event>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshButton.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected List<Event> doInBackground(Void... params) {
            return queryEvents(params);
        }

        @Override
        protected void onPostExecute(List<Event> events) {
            showEvents(events);
        }

        /**
         * Opens the database, reads every Event row and closes it in finally, whether the query
         * succeeded or threw. An exception returns null, which showEvents treats like an empty
         * table.
         */
        protected List<Event> queryEvents(Void... params) {
            List<Event> pushnotifications = null;
            DatabaseManager database = AppDatabase.getDatabase();

            try {
                database.open();
                pushnotifications = Storm.newSelect(database).queryAll(Event.class);

                // Logs each loaded event's title and id.
                for (Event pushnotification : pushnotifications) {
                    Logger.debug("PushNotificationListActivity", pushnotification.getTitle()+" : "+pushnotification.getEventId());
                }

            } catch (Exception e) {
                Logger.error("PushNotificationListActivity", "Exception:", e);
                return null;
            } finally {
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }

            return pushnotifications;
        }

        /**
         * Skips all view work once the activity is finishing. A null or empty result shows the
         * refresh button but leaves any earlier adapter in place. The spinner is stopped in both
         * cases.
         */
        protected void showEvents(List<Event> events) {
            super.onPostExecute(events);

            if(!PushNotificationListActivity.this.isFinishing()){
                if(events!=null && events.size()>0){
                    refreshButton.setVisibility(View.GONE);
                    recyclerView.setAdapter(new EventAdapter(events));
                }else{
                    refreshButton.setVisibility(View.VISIBLE);
                }

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }


        }
    }

    private class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

        private List<Event> events = null;

        public EventAdapter(List<Event> events) {
            this.events = events;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items, so an adapter built from null shows an empty list.
            return events==null?0:events.size();
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            bindEvent(holder, position);
        }

        public class EventViewHolder extends RecyclerView.ViewHolder {
            private final View cardView;
            private final TextView titleText;
            private final TextView descriptionText;
            private final TextView dateText;

            EventViewHolder(View v) {
                super(v);
                cardView = v.findViewById(R.id.cardView);
                titleText = (TextView) v.findViewById(R.id.titleTV);
                dateText = (TextView) v.findViewById(R.id.dateTV);
                descriptionText = (TextView) v.findViewById(R.id.descriptionTV);
            }
        }

        /**
         * The detail field supplies the start date and the note field the end date. Both are
         * converted from yyyy-MM-dd to dd-MMM-yyyy. A note without a detail is not shown.
         */
        public void bindEvent(EventViewHolder holder, int position) {
            final Event event = events.get(position);
            holder.titleText.setText(event.getTitle());
            holder.descriptionText.setText(event.getSubtitle());

            StringBuffer buffer = new StringBuffer("");

            // Start date, followed by the end date when there is one.
            if(!TextUtils.isEmpty(event.getDetail())){
                buffer.append(AppUtils.convertDateFormat("yyyy-MM-dd","dd-MMM-yyyy",event.getDetail()));

                if(!TextUtils.isEmpty(event.getNote())){
                    buffer.append("\nTO\n");
                    buffer.append(AppUtils.convertDateFormat("yyyy-MM-dd","dd-MMM-yyyy",event.getNote()));
                }
            }


            // Upper-casing turns the month abbreviation and the TO separator into one all-capitals
            // block.
            holder.dateText.setText(buffer.toString().toUpperCase());

            // The listener is attached to the card and captures this bind's event, so it is
            // replaced on each bind.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEventDetails(event);
                }
            });


        }

        public EventViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.push_event_item, parent, false);
            return new EventViewHolder(view);
        }

    }


    /**
     * Shows the details as a dialog fragment under a fixed tag, so each call adds a new dialog.
     */
    private void showEventDetails(Event event) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        NotificationDetailsFragment notificationDetailsFragment = NotificationDetailsFragment.newInstance(event);

        notificationDetailsFragment.show(fragmentManager, "NotificationDetailsFragment");

    }


    private void setupViews() {

        setupToolbar();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshButton = (ImageView) findViewById(R.id.refreshButton);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Colors the spinner arrow used both by swipe refresh and by LoadEventsTask.setRefreshing.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryLight);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEvents();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEvents();
            }
        });



    }

    private void readIntentExtras() {

        Intent intent = getIntent();
        // getLongExtra is used, so the sender must put the id as a long; the -1 default matches
        // the "no event" value.
        if(intent.hasExtra("EXTRA_NOTIFICATION_EVENT_ID")){
            eventId = intent.getLongExtra("EXTRA_NOTIFICATION_EVENT_ID",-1);
        }

    }


    private void setupToolbar(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.notifications);

    }


    private void loadEvents() {

        // An AsyncTask instance can run only once, so each refresh builds a new task.
        new LoadEventsTask().execute();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushnotifications_list);

        // Extras are read before the views are set up and before the eventId check below uses
        // them.
        readIntentExtras();

        setupViews();

        Logger.debug("PushNotificationListActivity","mPushNotificationEventId: "+eventId);

        // Opened from a notification: show that event's details right away.
        if(eventId != -1){

            DatabaseManager database = AppDatabase.getDatabase();

            // Opened before the try, so the finally block closes it whatever the lookup does. This
            // lookup runs on the UI thread, unlike LoadEventsTask.
            database.open();

            try {

                Query query = new Query(Event.class);

                // The numeric id is concatenated straight into the where clause; it is a long from
                // the intent.
                query.where("eventId="+eventId);

                Event event = (Event)Storm.newSelect(database).queryOne(query);

                showEventDetails(event);

            } catch (Exception e) {
                Logger.error("PushNotificationListActivity", "Exception:", e);
            } finally {
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }

        }


        // The full list is loaded whether or not a single event's details were shown.
        loadEvents();

    }
}
