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
}
