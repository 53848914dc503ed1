package unnamed;

/** Whether a picked image or video is too large to send as media (the role's limit, 200 MB when not known). */
public class FileSizeChecker {
    public static boolean isOverLimit(long bytes) {
        long limitMb = 200;
        try {
            limitMb = Long.parseLong(UserManager.getInstance().getMediaMaxSize());
        } catch (NumberFormatException e) {
            // no limit known: the default stands
        }
        return bytes > limitMb * 1024 * 1024;
    }
}
