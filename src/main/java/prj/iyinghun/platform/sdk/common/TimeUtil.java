package prj.iyinghun.platform.sdk.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {

    /**
     * Seconds since the epoch.
     */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The local date of the time, as yyyy-MM-dd.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    public static boolean isToday(String date) {
        return formatTime(System.currentTimeMillis()).equals(date);
    }

    /**
     * Whether the time (seconds when isSecond, else milliseconds) fell on the day before today. A
     * time that is not a number is not yesterday.
     */
    public static boolean isYesterday(String time, boolean isSecond) {
        try {
            long millis = Long.parseLong(time) * (isSecond ? 1000L : 1L);
            return formatTime(System.currentTimeMillis() - 24L * 3600 * 1000).equals(formatTime(millis));
        } catch (Exception e) {
            return false;
        }
    }
}
