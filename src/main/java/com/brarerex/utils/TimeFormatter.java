package com.brarerex.utils;

/**
 * Times and progress for the sermon player, from MediaPlayer milliseconds.
 */
public class TimeFormatter {

    /**
     * 75000 gives "1:15" and 3725000 gives "1:02:05".
     */
    public static String formatTime(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Position as a percentage (0 to 100) of the total, for the seek bar. 0 while the total is unknown.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }
}
