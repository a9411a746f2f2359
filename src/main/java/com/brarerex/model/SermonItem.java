/*
 * Gson model of a sermon with image, title, date and audio-file strings, plus audioState for
 * playback.
 */
package com.brarerex.model;

import com.google.gson.annotations.SerializedName;

public class SermonItem {
    public static final int AUDIO_IDLE = 0;
    public static final int AUDIO_INITIALIZING = 1;
    public static final int AUDIO_PLAYING = 2;
    public static final int AUDIO_PAUSED = 3;

    @SerializedName("image")
    public String sermonImgUrl;

    @SerializedName("sermon_title")
    public String sermonTitle;

    @SerializedName("sermon_date")
    public String sermonDate;

    @SerializedName("audio_file")
    public String sermonAudioFile;

    /**
     * Unannotated, so Gson sets it only from a key named "audioState"; otherwise it stays 0, which
     * is AUDIO_IDLE.
     */
    public int audioState;

    /**
     * Checks the argument, not the field: 2 is valid, while 4 or -1 is not.
     */
    public boolean isValidAudioState(int audioState) {
        return audioState == AUDIO_IDLE || audioState == AUDIO_INITIALIZING || audioState == AUDIO_PLAYING || audioState == AUDIO_PAUSED;
    }
}
