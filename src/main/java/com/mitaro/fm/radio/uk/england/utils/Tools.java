/*
 * Converts between playback milliseconds, clock texts and seek bar percentages.
 */
package com.mitaro.fm.radio.uk.england.utils;

import java.util.Locale;

/** Playback times as texts and as seek bar progress (0 to 100). */
public class Tools {

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    public static String milliSecondsToTimer(long milliseconds) {
        long s = milliseconds / 1000;
        // 185000 ms gives "03:05"; 3725000 ms gives s = 3725 and "1:02:05".
        return s < 3600 ? String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
                : String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Reads "ss", "mm:ss" or "h:mm:ss". */
    public static long parseDuration(String text) {
        long seconds = 0;
        for (String part : text.trim().split(":")) {
            // "01:02:05" gives ((1 * 60) + 2) * 60 + 5 = 3725 s, returned as 3725000; an empty or
            // non-numeric part throws NumberFormatException.
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }

    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // 1500 of 3000 gives 50; a total of 0 or less gives 0.
        return totalDuration <= 0 ? 0 : (int) Math.min(100, currentDuration * 100 / totalDuration);
    }

    public static long progressToTimer(int progress, long totalDuration) {
        // The inverse: 50 of 3000 gives 1500.
        return totalDuration * progress / 100;
    }
}
