/*
 * Loads a video list from a web API and shows it as cards that open YouTubePlayerActivity with the
 * video id when tapped. onCreateView captures the activity and views, then calls loadVideos.
 * loadVideos checks connectivity, shows the spinner and enqueues an OkHttp request whose JSON
 * answer AppUtils.parseAnswer turns into a VideosResponse via Gson. Network callbacks run off the
 * UI thread, so displayVideos and hideProgress post their view changes through the activity. A
 * missing connection, a network error or an unusable answer all end with the refresh button
 * visible, and tapping it calls loadVideos again.
 */
package com.brarerex.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.brarerex.model.VideoItem;
import com.brarerex.model.VideosResponse;
import com.brarerex.ui.YouTubePlayerActivity;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.ImageLoader;
import com.brarerex.utils.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

public class VideosFragment extends Fragment {

    private final String TAG = "VideosFragment";

    /**
     * Set in onCreateView and read later by the network callbacks; null before then.
     */
    private android.support.v7.app.AppCompatActivity activity;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageView refreshButton;

    /**
     * Binds VideoItem rows to cards. The list is held by reference, and getItemCount reads its
     * current size.
     */
    private class VideosAdapter extends RecyclerView.Adapter {

        public class VideoViewHolder extends RecyclerView.ViewHolder {

            private final TextView titleText;
            private final View cardView;
            private final TextView descriptionText;
            private final TextView durationText;
            private final TextView dateText;
            private final ImageView thumbnail;

            VideoViewHolder(View view) {
                super(view);
                cardView = view.findViewById(R.id.cardView);
                titleText = (TextView) view.findViewById(R.id.titleTV);
                thumbnail = (ImageView) view.findViewById(R.id.imageView);
                descriptionText = (TextView) view.findViewById(R.id.descriptionTV);
                durationText = (TextView) view.findViewById(R.id.durationTV);
                dateText = (TextView) view.findViewById(R.id.dateTV);
            }
        }

        private Context context;
        private List<VideoItem> videos;
        /**
         * Highest position animated so far; starting at -1 lets row 0 animate. Only positions
         * above it slide in. After rows 0-5 have shown, rebinding row 3 on the way back up stays
         * still, while row 6 still animates.
         */
        private int lastAnimatedPosition = -1;

        public VideosAdapter(Context context, List<VideoItem> videos) {
            this.context = context;
            this.videos = videos;
        }

        private void startAnimation(View view, int position) {
            if (position > lastAnimatedPosition) {
                view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom));
                lastAnimatedPosition = position;
            }
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoViewHolder) holder, position);
        }

        /**
         * Stops a slide still running on a card that leaves the screen, so the recycled holder
         * does not carry it into its next row.
         */
        public void clearItemAnimation(VideoViewHolder holder) {
            holder.cardView.clearAnimation();
            super.onViewDetachedFromWindow(holder);
        }

        public void bindItem(final VideoViewHolder holder, int position) {
            final VideoItem item = videos.get(position);
            // TextUtils.isEmpty also catches null, and such items get a fixed non-empty string
            // instead.
            final String imageUrl = !TextUtils.isEmpty(item.imageUrl) ? item.imageUrl : "http://errorImageBlahBlah";

            ImageLoader.with(activity).load(imageUrl)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_place_holder)
                    .into(holder.thumbnail);

            holder.titleText.setText(item.videoTitle);
            holder.descriptionText.setText(item.description);
            holder.durationText.setText(item.duration);

            // An empty converted date clears the label, so a recycled holder never keeps the
            // previous row's date.
            String date = AppUtils.convertDateFormat("MM/dd/yyyy", "MMM dd, yyyy", item.date);
            if (!TextUtils.isEmpty(date)) {
                holder.dateText.setText(activity.getString(R.string.published_on) + date);
            } else {
                holder.dateText.setText("");
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final String videoUrl = item.videoUrl;

                    // Null URLs and URLs without '=' do nothing. Only the text after the first '='
                    // up to the next '&' is used, so "watch?v=abc123&t=42" gives "abc123".
                    if (videoUrl != null) {
                        // the video id is the part after '=' in the URL
                        String[] parts = videoUrl.split("=");
                        if (parts.length > 1) {
                            final String INTENT_VIDEO_ID = "INTENT_VIDEO_ID";
                            Intent intent = new Intent(VideosFragment.this.getActivity(), YouTubePlayerActivity.class);
                            intent.putExtra(INTENT_VIDEO_ID, parts[1].split("&")[0]);
                            VideosFragment.this.startActivity(intent);
                        }
                    }
                }
            });

            // Runs after binding, so the card slides in already filled.
            startAnimation(holder.cardView, position);
        }

        public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // With attachToRoot false the parent supplies layout params, while RecyclerView adds
            // the view itself later.
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
            return new VideoViewHolder(itemView);

        }

        /**
         * Routes detach through clearItemAnimation, which also calls the base implementation.
         */
        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            clearItemAnimation((VideoViewHolder) holder);
        }
    }

    /**
     * Called from the OkHttp callback thread, so the adapter is set on the UI thread. When the
     * activity is null or finishing, the result is dropped. Each load installs a new adapter,
     * which also resets the slide-in tracking.
     */
    private void displayVideos(final VideosResponse response) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(new VideosAdapter(getContext(), response.videoList));
                }
            });
        }
    }

    /**
     * When AppUtils.checkConnection fails, only the refresh button is shown. Its click listener calls this
     * method again.
     */
    private void loadVideos() {
        // onConnected starts the request; onNotConnected only brings back the refresh button, and
        // nothing retries on its own.
        AppUtils.checkConnection(activity, new AppUtils.ActionCallback() {
            @Override
            public void onConnected() {
                refreshButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                final Request request = new Request.Builder()
                        .url("http://www.church.example/android/api.php?action=video_gallery")
                        .build();

                // A new client for each load. enqueue runs the call in the background and calls
                // back off the UI thread, hence the runOnUiThread hops below.
                new OkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {

                        // A network error hides the spinner and brings back the refresh button. The
                        // list keeps whatever adapter it had.
                        Logger.debug(TAG, "onFailure");
                        VideosFragment.this.hideProgress();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response httpResponse) throws IOException {
                        Logger.debug(TAG, "onResponse");
                        Gson gson = new Gson();
                        // The body can be read only once, so the string is kept and reused for
                        // logging and parsing.
                        String response = httpResponse.body().string();
                        Logger.debug(TAG, "response::" + response);
                        // An error status, or a body that is no list, goes the failure way.
                        final VideosResponse videosResponse = AppUtils.parseAnswer(gson, httpResponse, response, VideosResponse.class);
                        if (videosResponse == null) {
                            // Calling the failure handler directly gives the same result as a
                            // network error: the spinner is hidden and the refresh button is
                            // shown.
                            onFailure(httpResponse.request(), new IOException("Unusable answer: " + httpResponse.code()));
                            return;
                        }
                        // Both hops are posted in this order, so the list is in place before the
                        // spinner goes.
                        VideosFragment.this.displayVideos(videosResponse);
                        VideosFragment.this.hideProgress();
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
     * Callable from the network thread: the change is posted to the UI thread and skipped when the
     * activity is null or finishing.
     */
    private void hideProgress() {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideosFragment.this.progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before loadVideos, which passes it to checkConnection and uses it in the callbacks.
        // The views are looked up before the call for the same reason.
        activity = (android.support.v7.app.AppCompatActivity) getActivity();
        final View view = inflater.inflate(R.layout.fragment_videos, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        refreshButton = (ImageView) view.findViewById(R.id.refreshButton);
        loadVideos();

        // Each tap starts a fresh connection check and request.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideos();
            }
        });


        return view;
    }
}
