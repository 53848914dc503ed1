package unnamed;

/** What a date picker gave: the first moment of the month picked. */
public class PickedDate {
    private final long time;

    public PickedDate(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
