/*
 * Shows a list of sermons fetched from the api_sermons URL and streams their audio through one
 * shared MediaPlayer, with a player panel at the bottom. loadSermons fetches and parses the list
 * off the main thread, then showSermons installs a new SermonsAdapter. A row's play button calls
 * playItem, which prepares the audio asynchronously and, in onPrepared, starts it and reveals the
 * panel controls. Panel and row buttons both go through resumePlayback, pausePlayback and
 * stopPlayback, which keep the panel, the paused flag and the adapter's playing row in step. A
 * Handler loop refreshes the time and seek bar while audio plays; two broadcast receivers pause on
 * noisy audio or restart after connectivity returns, and onDestroy unregisters them and releases
 * the player.
 */
package com.brarerex.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brarerex.R;
import com.brarerex.model.SermonItem;
import com.brarerex.model.SermonsResponse;
import com.brarerex.ui.custom.EqualizerView;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.ImageLoader;
import com.brarerex.utils.Logger;
import com.brarerex.utils.TimeFormatter;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

public class SermonsFragment extends Fragment implements View.OnClickListener {
    private final String tag = "SermonsFragment";

    private android.support.v7.app.AppCompatActivity hostActivity;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageView refreshButton;
    private SermonsAdapter adapter;

    //media player stuff

    private MediaPlayer mediaPlayer;
    private AppCompatSeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ProgressBar loadingProgress;

    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView titleText;
    private ImageView sermonImage;
    private View playerLayout;

    /**
     * Posts updateTimeTask; the same handler cancels it while the user drags the seek bar.
     */
    private Handler handler = new Handler();
    /**
     * Set true only when a playing player is paused; the connectivity receiver reads it so a
     * sermon the user paused is not restarted.
     */
    private boolean paused = false;
    private MediaPlayer resumePlayer;
    private Animation slideUpAnim;
    private Animation slideDownAnim;


    //media player support methods

    //seek support

    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            // The task re-posts itself only while audio plays, so pausing, stopping or releasing
            // ends the loop; scheduleProgressUpdate has to be called to start it again.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                long totalDuration = mediaPlayer.getDuration();
                long currentTime = mediaPlayer.getCurrentPosition();

                // Displaying current time
                currentTimeText.setText(TimeFormatter.formatTime(currentTime));

                // The bar value is treated as a percent of the duration, the same scale
                // onStopTrackingTouch converts back to milliseconds.
                int progress = TimeFormatter.getProgressPercentage(currentTime, totalDuration);
                Logger.debug(tag, "mUpdateTimeTask:: progress:" + progress);

                // Updating progress bar
                seekBar.setProgress(progress);

                // Running this task again after 100 milliseconds
                handler.postDelayed(this, 100);
            }
        }
    };


    /**
     * Called by showPlayerReady, resumePlayback and after a seek to start the progress loop after
     * a delay of 100 ms.
     */
    public void scheduleProgressUpdate() {
        handler.postDelayed(updateTimeTask, 100);
    }


    // media player support methods end

    //broadcast receivers to handle device's exceptional cases

    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This broadcast comes when audio output is about to move to the loudspeaker, for
            // example when headphones are unplugged; pausing here keeps the sermon from playing
            // aloud.
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pausePlayback();
                    }
                });
            }
        }
    };

    /**
     * Fires on every connectivity change; when a connection is found it starts the player again
     * unless it was paused through pausePlayback.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.checkConnection(hostActivity, new AppUtils.ActionCallback() {
                @Override
                public void onConnected() {
                    if (mediaPlayer != null && !paused) {
                        mediaPlayer.start();
                    }
                }

                @Override
                public void onNotConnected() {

                }
            });
        }
    };

    /**
     * Called from onPrepared: swaps the loading spinner for the pause and stop buttons, shows the
     * length, starts the progress loop and lets the seek bar take touches again.
     */
    private void showPlayerReady(long duration) {
        loadingProgress.setVisibility(View.GONE);
        updatePlayPauseButtons(false);
        stopButton.setVisibility(View.VISIBLE);

        totalTimeText.setText(TimeFormatter.formatTime(duration));
        currentTimeText.setText(TimeFormatter.formatTime(0L));

        scheduleProgressUpdate();

        setSeekBarEnabled(seekBar, true);
    }

    /**
     * Enabling is done by the touch listener alone: returning true consumes every touch so the
     * thumb cannot be dragged, returning false lets the bar handle it. Each call replaces the
     * earlier listener.
     */
    private void setSeekBarEnabled(AppCompatSeekBar bar, final boolean enable) {
        bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !enable;
            }
        });
    }

    private void showSermonInfo(SermonItem sermonItem) {
        titleText.setText(sermonItem.sermonTitle);
        titleText.setSelected(true);

        // An empty image URL is swapped for a fixed non-empty string so load is never handed an
        // empty value; the placeholder drawable fills the view while loading.
        String url = !TextUtils.isEmpty(sermonItem.sermonImgUrl) ?
                sermonItem.sermonImgUrl : "http://errorImageBlahBlah";

        ImageLoader.with(hostActivity).load(url).fit().centerCrop()
                .placeholder(R.drawable.ic_place_holder).into(sermonImage);
    }


    /**
     * Runs on the OkHttp thread, so the adapter is built on the UI thread; each successful load
     * installs a new adapter whose playingPosition starts at -1.
     */
    private void showSermons(final SermonsResponse sermonsResponse) {
        if (hostActivity != null && !hostActivity.isFinishing()) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter = new SermonsAdapter(getContext(), sermonsResponse.sermonsList);
                    recyclerView.setAdapter(adapter);
                }
            });
        }
    }


    /**
     * isShown tells whether the panel is on screen now, so the slide animation plays only when the
     * visibility actually changes.
     */
    private void setPlayerVisible(boolean visible) {
        if (visible) {
            if (!playerLayout.isShown()) {
                playerLayout.startAnimation(slideUpAnim);
            }
        } else {
            if (playerLayout.isShown()) {
                playerLayout.startAnimation(slideDownAnim);
            }
        }
        playerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

    }


    /**
     * Skipped when the host is gone or finishing, since the network callback can arrive after the
     * screen is closed.
     */
    private void hideProgress() {
        if (hostActivity != null && !hostActivity.isFinishing()) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Puts the panel in the loading state used while audio prepares: bar emptied and
     * touch-blocked, texts and image cleared, all three buttons hidden, spinner shown;
     * showPlayerReady reverses it.
     */
    private void resetPlayer() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        setSeekBarEnabled(seekBar, false);
        currentTimeText.setText("");
        totalTimeText.setText("");
        titleText.setText("");
        sermonImage.setImageResource(0);

        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);

        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Also reached from a row's play button when its item is paused; the row is set to playing and
     * the progress loop restarted.
     */
    private void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            paused = false;
        }
        updatePlayPauseButtons(false);
        adapter.updateAudioState(SermonItem.AUDIO_PLAYING);
        scheduleProgressUpdate();
    }

    /**
     * paused changes only when audio was actually playing, but the buttons and the row switch to
     * the paused look either way.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
        updatePlayPauseButtons(true);
        // the list may not be loaded yet
        if (adapter != null) {
            adapter.updateAudioState(SermonItem.AUDIO_PAUSED);
        }
    }

    /**
     * Order matters: updateAudioState needs playingPosition, so resetSelection comes last;
     * releasing first makes the progress loop stop at its next check because mediaPlayer is then
     * null.
     */
    private void stopPlayback() {
        releasePlayer();
        resetPlayer();
        setPlayerVisible(false);
        adapter.updateAudioState(SermonItem.AUDIO_IDLE);
        adapter.resetSelection();
    }

    /**
     * Setting the field to null lets playItem build a fresh player and makes every null check
     * elsewhere treat playback as over.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Exactly one of the two is visible: true shows play for the paused state, false shows pause
     * for the playing state.
     */
    private void updatePlayPauseButtons(boolean showPlayButton) {
        if (showPlayButton) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * load sermons list from server
     */
    private void loadSermons() {

        // Without a connection only the refresh button comes back; with one, the list request
        // runs, and any failure, including an unusable answer, also ends with the refresh button
        // shown.
        AppUtils.checkConnection(hostActivity, new AppUtils.ActionCallback() {
            @Override
            public void onConnected() {

                refreshButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                Request httpRequest = new Request.Builder().url(getString(R.string.api_sermons)).build();
                final OkHttpClient client = new OkHttpClient();

                client.newCall(httpRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request httpRequest, IOException e) {
                        Logger.debug(tag, "onFailure");
                        hideProgress();
                        // The callback runs off the main thread, so the view change is posted to
                        // it.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshButton.setVisibility(View.VISIBLE);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Response httpResponse) throws IOException {
                        Logger.debug(tag, "onResponse");
                        Gson gson = new Gson();
                        String content = httpResponse.body().string();
                        Logger.debug(tag, "response::" + content);

                        // An error status, or a body that is no list, goes the failure way.
                        SermonsResponse sermonsResponse = AppUtils.parseAnswer(gson, httpResponse, content, SermonsResponse.class);
                        if (sermonsResponse == null) {
                            // Routed through onFailure so the progress bar hides and refresh
                            // appears just as on a network error.
                            onFailure(httpResponse.request(), new IOException("Unusable answer: " + httpResponse.code()));
                            return;
                        }

                        // showSermons and hideProgress both post to the UI thread, so the list is
                        // set before the spinner hides.
                        showSermons(sermonsResponse);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        paused = false;
        hostActivity = (android.support.v7.app.AppCompatActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_sermons, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerviewSermons);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        refreshButton = (ImageView) rootView.findViewById(R.id.refreshButton);

        seekBar = (AppCompatSeekBar) rootView.findViewById(R.id.playerSeekBar);
        playButton = (ImageButton) rootView.findViewById(R.id.playerPlayBtn);
        pauseButton = (ImageButton) rootView.findViewById(R.id.playerPauseBtn);
        stopButton = (ImageButton) rootView.findViewById(R.id.playerStopBtn);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.playerLoader);
        currentTimeText = (TextView) rootView.findViewById(R.id.playerCurrentTime);
        totalTimeText = (TextView) rootView.findViewById(R.id.playerTotalTime);
        titleText = (TextView) rootView.findViewById(R.id.playerTitleTV);
        sermonImage = (ImageView) rootView.findViewById(R.id.playerImageView);
        playerLayout = rootView.findViewById(R.id.playerLayout);

        loadSermons();

        refreshButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            /**
             * When user starts moving the progress handler
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // remove message Handler from updating progress bar
                handler.removeCallbacks(updateTimeTask);
            }

            /**
             * When user stops moving the progress hanlder
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.debug(tag, "new progress:" + seekBar.getProgress());
                if (mediaPlayer != null) {
                    // The loop is stopped before seeking and restarted after, so the next update
                    // shows the new position.
                    handler.removeCallbacks(updateTimeTask);
                    int totalDuration = mediaPlayer.getDuration();
                    // Example: progress 25 on a 600000 ms sermon gives 600000 × 0.25 = 150000 ms;
                    // the cast drops any fraction.
                    int currentPosition = (int) (totalDuration * (seekBar.getProgress() / 100.0F));
                    Logger.debug(tag, "Seek TIme: " + currentPosition);
                    // forward or backward to certain seconds
                    mediaPlayer.seekTo(currentPosition);

                    scheduleProgressUpdate();
                }
            }
        });

        // Both receivers are registered on the host here and undone in onDestroy; leaving them
        // registered would leak them on the activity.
        hostActivity.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        hostActivity.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        slideDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.music_slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.music_slide_up);


        return rootView;
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations from onCreateView and frees the player so audio stops with the
        // fragment.
        hostActivity.unregisterReceiver(noisyReceiver);
        hostActivity.unregisterReceiver(connectivityReceiver);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refreshButton:
                loadSermons();
                break;
            case R.id.playerPlayBtn:
                resumePlayback();
                break;
            case R.id.playerPauseBtn:
                pausePlayback();
                break;
            case R.id.playerStopBtn:
                stopPlayback();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        //Keep the screen on while this fragment is shown
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so the keep-screen-on flag does not outlive this screen.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private class SermonsAdapter extends RecyclerView.Adapter<SermonsAdapter.SermonViewHolder> {

        private Context context;
        private List<SermonItem> sermons;
        /**
         * Highest position that has slid in; scrolling back to earlier rows does not replay the
         * animation.
         */
        private int lastAnimatedPosition = -1;

        /**
         * Index of the row tied to the player, or -1 when none; playItem moves it and
         * updateAudioState changes only that row.
         */
        private int playingPosition = -1;

        public SermonsAdapter(Context context, List<SermonItem> sermons) {
            this.context = context;
            this.sermons = sermons;
        }


        private void animateItemEntrance(View viewToAnimate, int position) {
            if (position > lastAnimatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_in_bottom);
                viewToAnimate.startAnimation(animation);
                lastAnimatedPosition = position;
            }
        }

        private SermonItem getItem(int position) {
            return sermons.get(position);
        }

        /**
         * Starts one row's audio. An existing player is stopped if playing and reset so a new data
         * source can be set; otherwise a new music-stream player is made. The previous row goes
         * back to idle, the listeners are attached again, and prepareAsync loads the sound while
         * the panel shows its loading state.
         */
        private void playItem(final int position) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            } else {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            // The previously playing row, if any, is set idle before playingPosition moves to the
            // new one.
            if (playingPosition > -1) {
                getItem(playingPosition).audioState = SermonItem.AUDIO_IDLE;
                notifyItemChanged(playingPosition);
            }

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Toast.makeText(getContext(), "Error occurred while playing audio", Toast.LENGTH_LONG).show();
                    stopPlayback();
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlayback();
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Only here is the row marked playing and the audio started; a failure during
                    // preparation ends in the error listener instead.
                    getItem(position).audioState = SermonItem.AUDIO_PLAYING;
                    notifyItemChanged(position);
                    mediaPlayer.start();
                    paused = false;
                    showPlayerReady(player.getDuration());
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    // percent is how much of the stream has buffered, drawn as the bar's secondary
                    // progress.
                    seekBar.setSecondaryProgress(percent);
                }
            });

            // playingPosition is set before setDataSource, so if setting the source throws,
            // stopPlayback in the catch can still return this row to idle.
            try {
                SermonItem sermonItem = getItem(position);
                playingPosition = position;
                sermonItem.audioState = SermonItem.AUDIO_INITIALIZING;
                notifyItemChanged(position);
                mediaPlayer.setDataSource(sermonItem.sermonAudioFile);
                mediaPlayer.prepareAsync();
                paused = false;
                // onPrepared arrives later through its listener, so the loading panel set here
                // stays until showPlayerReady replaces it.
                resetPlayer();
                setPlayerVisible(true);
                showSermonInfo(sermonItem);
            } catch (Exception e) {
                Logger.error(tag, "Unable to play audio", e);
                Toast.makeText(getContext(), "Unable to play audio", Toast.LENGTH_LONG).show();
                stopPlayback();
            }
        }

        @Override
        public int getItemCount() {
            return sermons.size();
        }

        @Override
        public SermonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(SermonViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public class SermonViewHolder extends RecyclerView.ViewHolder {

            private final View cardView;
            private final TextView titleText;
            private final TextView dateText;
            private final ImageView imageView;
            private final ImageButton playButton;
            private final ImageButton pauseButton;
            private final EqualizerView equalizerView;
            private final ProgressBar loadingBar;

            SermonViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardView);
                titleText = (TextView) itemView.findViewById(R.id.titleTV);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                dateText = (TextView) itemView.findViewById(R.id.postedDateTV);
                playButton = (ImageButton) itemView.findViewById(R.id.playBtn);
                pauseButton = (ImageButton) itemView.findViewById(R.id.pauseBtn);
                equalizerView = (EqualizerView) itemView.findViewById(R.id.equalizerView);
                loadingBar = (ProgressBar) itemView.findViewById(R.id.loadingProgressBar);
            }
        }

        /**
         * Clears the card's entrance animation when the row leaves the window, so a recycled view
         * does not carry it on.
         */
        public void clearHolder(SermonViewHolder holder) {
            holder.cardView.clearAnimation();
            super.onViewDetachedFromWindow(holder);
        }

        public void bindHolder(final SermonViewHolder holder, final int position) {
            SermonItem sermonItem = getItem(position);
            String url = !TextUtils.isEmpty(sermonItem.sermonImgUrl) ?
                    sermonItem.sermonImgUrl : "http://errorImageBlahBlah";
            ImageLoader.with(hostActivity).load(url).fit().centerCrop().placeholder(R.drawable.ic_place_holder).into(holder.imageView);
            holder.titleText.setText(sermonItem.sermonTitle);

            holder.dateText.setText(sermonItem.sermonDate);
            // The raw date is set first and then replaced: a date in MM/dd/yyyy form becomes MMM
            // dd, yyyy after the published_on label, and an empty conversion result blanks the
            // date.
            String dateText = AppUtils.convertDateFormat("MM/dd/yyyy",
                    "MMM dd, yyyy", sermonItem.sermonDate);
            if (!TextUtils.isEmpty(dateText)) {
                holder.dateText.setText(hostActivity.getString(R.string.published_on) + dateText);
            } else {
                holder.dateText.setText("");
            }

            Logger.debug(tag, "item details: position:" + position + ", audiostatus:" + sermonItem.audioState);


            // The card tag records the state last drawn into this holder; the switch runs only
            // when the tag is not that same boxed value, which keeps the equalizer from restarting
            // on every rebind.
            if (holder.cardView.getTag() != Integer.valueOf(sermonItem.audioState)) {
                switch (sermonItem.audioState) {
                    case SermonItem.AUDIO_IDLE:
                    case SermonItem.AUDIO_PAUSED:
                        //paused or stopped
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.pauseButton.setVisibility(View.GONE);
                        holder.loadingBar.setVisibility(View.GONE);
                        if (holder.equalizerView.getPlaying()) {
                            holder.equalizerView.stopEqualizer();
                        }
                        //if the audio is stopped, remove the view but if it is paused, keep it shown
                        if (sermonItem.audioState == SermonItem.AUDIO_IDLE) {
                            holder.equalizerView.setVisibility(View.GONE);
                        } else {
                            holder.equalizerView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case SermonItem.AUDIO_INITIALIZING:
                        //loading
                        holder.pauseButton.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.GONE);
                        holder.loadingBar.setVisibility(View.VISIBLE);
                        if (holder.equalizerView.getPlaying()) {
                            holder.equalizerView.stopEqualizer();
                        }
                        holder.equalizerView.setVisibility(View.VISIBLE);
                        break;
                    case SermonItem.AUDIO_PLAYING:
                        //playing
                        holder.pauseButton.setVisibility(View.VISIBLE);
                        holder.playButton.setVisibility(View.GONE);
                        holder.loadingBar.setVisibility(View.GONE);
                        holder.equalizerView.startEqualizer();
                        holder.equalizerView.setVisibility(View.VISIBLE);
                        break;
                }

            }
            holder.cardView.setTag(sermonItem.audioState);

            // position is fixed at bind time; a paused item resumes the shared player, while any
            // other state starts this item anew through playItem.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int audioState = getItem(position).audioState;
                    if (audioState == SermonItem.AUDIO_PAUSED) {
                        resumePlayback();
                    } else {
                        playItem(position);
                    }
                }
            });

            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pausePlayback();
                }
            });


            // Each row slides in once, the first time its position is reached.
            animateItemEntrance(holder.cardView, position);
        }

        public SermonViewHolder createHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sermons_list_item, parent, false);
            SermonViewHolder holder = new SermonViewHolder(rootView);
            return holder;
        }

        /**
         * Called last in stopPlayback, after the row has been set idle.
         */
        public void resetSelection() {
            playingPosition = -1;
        }

        @Override
        public void onViewDetachedFromWindow(SermonViewHolder holder) {
            clearHolder(holder);
        }

        /**
         * Changes only the row tied to the player, and only when that item's isValidAudioState
         * accepts the state; nothing happens while no row is selected.
         */
        public void updateAudioState(int audioState) {
            if (playingPosition > -1) {
                SermonItem sermonItem = getItem(playingPosition);
                if (sermonItem.isValidAudioState(audioState)) {
                    sermonItem.audioState = audioState;
                    notifyItemChanged(playingPosition);
                }
            }
        }
    }
}
