package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Message times as the chat shows them. */
public class TimeFormatter {
    /** Now, in ms, as text: the form sync points are kept and sent in. */
    public static String now() {
        return String.valueOf(ClockUtils.now());
    }

    /** The time of day, e.g. "14:05". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** A separator label: the time today, "Yesterday 14:05", "03-21 14:05" this year, else "2023-03-21 14:05". */
    public static String formatTimeLabel(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (sameYear && days == 0) {
            return formatTime(millis);
        }
        if (sameYear && days == 1) {
            return "Yesterday " + formatTime(millis);
        }
        return new SimpleDateFormat(sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** Time left, e.g. "2d 03:04:05", "03:04:05" or "04:05". */
    public static String formatCountdown(long ms) {
        long s = Math.max(0, ms) / 1000;
        long days = s / 86400;
        long h = s % 86400 / 3600;
        String clock = h > 0 || days > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, s % 3600 / 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s % 3600 / 60, s % 60);
        return days > 0 ? days + "d " + clock : clock;
    }
}
