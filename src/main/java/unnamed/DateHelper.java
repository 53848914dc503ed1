package unnamed;

import java.util.Calendar;

/** The calendar fields of a time, in this device's time zone. */
public class DateHelper {
    /** 1..12. */
    public static int getMonth(long millis) {
        return field(millis, Calendar.MONTH) + 1;
    }

    public static int getYear(long millis) {
        return field(millis, Calendar.YEAR);
    }

    private static int field(long millis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }
}
