package learn.draw.free.util;

import java.util.Locale;

/**
 * Formats a count of seconds as hours, minutes and seconds.
 */
public class TimeFormat {
    /**
     * e.g. 3725 gives "01:02:05".
     */
    public static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
