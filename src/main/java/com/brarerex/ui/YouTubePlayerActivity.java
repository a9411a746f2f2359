/*
 * Loads YouTube's embed page for the video id it is given into a WebView, with JavaScript on and
 * playback allowed to start without a tap, and destroys the WebView when the activity is
 * destroyed.
 */
package com.brarerex.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brarerex.R;

/**
 * Plays the YouTube video whose id comes in the INTENT_VIDEO_ID extra, in the YouTube embed page.
 */
public class YouTubePlayerActivity extends AppCompatActivity {

    private WebView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        // With no extra the id is null, so the page loaded is ".../embed/null?autoplay=1".
        String videoId = getIntent().getStringExtra("INTENT_VIDEO_ID");
        playerView = (WebView) findViewById(R.id.youtubePlayerView);
        playerView.getSettings().setJavaScriptEnabled(true);
        // Lets the autoplay=1 parameter start playback without a user tap.
        playerView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        playerView.setWebChromeClient(new WebChromeClient());
        playerView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, so the WebView stops its page and frees its resources
        // along with the activity.
        playerView.destroy();
        super.onDestroy();
    }
}
