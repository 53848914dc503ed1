package unnamed;

/** The time the app stamps on what it does. */
public class ClockUtils {
    public static long now() {
        return System.currentTimeMillis();
    }
}
