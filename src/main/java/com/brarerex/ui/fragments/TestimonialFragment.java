/*
 * Downloads a list of testimonials from an address held in a string resource, parses it with Gson
 * and shows it as animated cards in a RecyclerView. A refresh button retries the load, and a
 * floating button opens the add-testimonial screen. loadTestimonials runs once when the view is
 * created and again on each refresh click. Its OkHttp callbacks run on a worker thread and reach
 * the views only through the host MainActivity's runOnUiThread. Each successful load installs a
 * new TestimonialAdapter, and tapping a card shows its full text in a dialog.
 */
package com.brarerex.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.brarerex.model.TestimonialItem;
import com.brarerex.model.TestimonialResponse;
import com.brarerex.ui.AddTestimonialActivity;
import com.brarerex.ui.MainActivity;
import com.brarerex.utils.ActivityNavigator;
import com.brarerex.utils.AlertConfirmListener;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

public class TestimonialFragment extends Fragment implements View.OnClickListener {

    private final String tag = "TestiommonialFragment";
    private ImageView refreshButton;
    private FloatingActionButton addButton;
    private ProgressBar progressBar;
    private RecyclerView testimonialList;
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This throws ClassCastException unless getActivity() returns a MainActivity. Loading, progress and
        // list updates all go through this reference.
        activity = (MainActivity) getActivity();
        View v = inflater.inflate(R.layout.fragment_testimonial, container, false);

        testimonialList = (RecyclerView) v.findViewById(R.id.testimonialRecyclerview);
        testimonialList.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        addButton = (FloatingActionButton) v.findViewById(R.id.fab);
        addButton.setOnClickListener(this);
        refreshButton = (ImageView) v.findViewById(R.id.refreshButton);
        // Loads only after the views are bound, because the request callbacks use progressBar,
        // refreshButton and testimonialList.
        loadTestimonials();
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTestimonials();
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Collapses the host's app bar each time this screen's view is created.
        activity.setAppBarExpanded(false);
    }

    private void showTestimonials(final TestimonialResponse response) {
        // UI work is posted only while the host activity is not finishing; after that the result
        // is dropped.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter replaces the old one on each load. This also resets its
                    // animation position, so the cards slide in again.
                    testimonialList.setAdapter(new TestimonialAdapter(getContext(), response.testimonialItems));
                }
            });
        }
    }

    /**
     * The card's name becomes the dialog title and its testimonial text the message; confirming
     * only closes the dialog.
     */
    private void showMessageDialog(final String title, final String message) {
        // Unlike showTestimonials, this posts without checking the host's state; its one caller is
        // a card click while the list is on screen.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showAlertDialog(getActivity(), title,
                        message,
                        getString(android.R.string.ok), new AlertConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            ActivityNavigator.startActivity(getActivity(), AddTestimonialActivity.class, view, "contactFullView");
        }
    }

    private void loadTestimonials() {
        // The connection check runs first; a request is built and sent only when it reports a
        // connection.
        AppUtils.checkConnection(activity, new AppUtils.ActionCallback() {
            @Override
            public void onConnected() {
                // Refresh stays hidden during the request. It is shown again when the
                // connection check or the request fails.
                refreshButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                Request request = new Request.Builder().url(getString(R.string.api_testimonial)).build();
                OkHttpClient httpClient = new OkHttpClient();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException exception) {
                        Logger.debug("TestiommonialFragment", "onFailure");
                        hideProgress();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        Logger.debug("TestiommonialFragment", "onResponse");

                        Gson gson = new Gson();
                        String resp = response.body().string();
                        Logger.debug("TestiommonialFragment", "response::" + resp);
                        final TestimonialResponse testimonialResponse = AppUtils.parseAnswer(gson, response, resp, TestimonialResponse.class);
                        if (testimonialResponse == null) {
                            // An answer that cannot be parsed takes the same path as a network
                            // failure: the progress bar is hidden and the refresh button is shown.
                            onFailure(response.request(), new IOException("Unexpected answer " + response.code()));
                            return;
                        }

                        // testimonialItems becomes the adapter's list. It must be non-null,
                        // because getItemCount() calls items.size().
                        showTestimonials(testimonialResponse);
                        // Both this and showTestimonials post to the UI thread in order, so the
                        // list is set before the progress bar is hidden.
                        hideProgress();
                    }
                });

            }

            @Override
            public void onNotConnected() {
                refreshButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Can be called from the worker thread. The visibility change is posted to the UI thread and
     * skipped once the host is finishing.
     */
    private void hideProgress() {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Adapter over the parsed item list; it also remembers how far down the cards have already
     * animated.
     */
    private class TestimonialAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<TestimonialItem> items;
        /**
         * Highest position that has played the slide-in animation. -1 means none has, so position
         * 0 animates on its first bind.
         */
        private int lastAnimatedPosition = -1;

        public TestimonialAdapter(Context context, List<TestimonialItem> items) {
            this.context = context;
            this.items = items;
        }

        public class TestimonialViewHolder extends RecyclerView.ViewHolder {
            private final View cardView;
            private final TextView titleTextView;
            private final TextView nameTextView;
            private final TextView locationTextView;

            TestimonialViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardView);
                titleTextView = (TextView) itemView.findViewById(R.id.tesimonialTV);
                nameTextView = (TextView) itemView.findViewById(R.id.usernameTV);
                locationTextView = (TextView) itemView.findViewById(R.id.locationTV);
            }
        }

        private void animateItem(View view, int position) {
            // Only positions past the highest one animated so far play the animation, so scrolling
            // back does not replay it. After binding 0, 1 and 2, binding 1 again leaves that card
            // still.
            if (position > lastAnimatedPosition) {
                view.startAnimation(
                        AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom));
                lastAnimatedPosition = position;
            }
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
            // Every holder comes from inflateViewHolder, so the cast to TestimonialViewHolder
            // holds.
            bindItem((TestimonialViewHolder) holder, position);
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            // Stops any slide-in still running on the card, so a reused holder does not carry the
            // animation to its next position.
            clearItemAnimation((TestimonialViewHolder) holder);
        }

        /**
         * Any running card animation is cleared before the holder is passed on to super.onViewDetachedFromWindow.
         */
        public void clearItemAnimation(TestimonialViewHolder holder) {
            holder.cardView.clearAnimation();
            super.onViewDetachedFromWindow(holder);
        }

        public void bindItem(TestimonialViewHolder holder, int position) {
            final TestimonialItem item = items.get(position);
            // Every branch sets visibility explicitly, because holders are reused and would
            // otherwise keep an earlier item's state.
            if (item.title != null && item.title.length()>0) {
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(item.title);
            } else {
                // The two checks below set the name and location lines again, so an empty title
                // ends up hiding only the title.
                holder.titleTextView.setVisibility(View.GONE);
                holder.nameTextView.setVisibility(View.GONE);
                holder.locationTextView.setVisibility(View.GONE);
            }
            // name and location must be non-null, since isEmpty is called on them directly.
            if (!item.name.isEmpty()) {
                holder.nameTextView.setVisibility(View.VISIBLE);
                holder.nameTextView.setText(item.name);
            } else {
                holder.nameTextView.setVisibility(View.GONE);
            }

            if (!item.location.isEmpty()) {
                holder.locationTextView.setVisibility(View.VISIBLE);
                holder.locationTextView.setText(item.location);
            }else {
                holder.locationTextView.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind, so the dialog shows the item this holder
            // currently displays.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessageDialog(item.name, item.title);
                }
            });

            // Runs after the texts are set, on the same card view that clearItemAnimation clears.
            animateItem(holder.cardView, position);
        }

        public TestimonialViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Not attached to the parent here; RecyclerView adds the view itself when it places
            // the holder.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.testimonail_list_item, parent, false);

            return new TestimonialViewHolder(view);
        }


    }
}
