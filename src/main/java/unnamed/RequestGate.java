package unnamed;

/** Keeps fetches at least minIntervalMs apart: acquire() waits out what is left of the interval since the last one. */
public class RequestGate {
    public long minIntervalMs = 500;
    private long nextFreeAtMs = Long.MIN_VALUE;

    public void acquire() {
        long waitMs;
        synchronized (this) {
            long now = System.nanoTime() / 1_000_000;
            long slot = Math.max(now, nextFreeAtMs);
            nextFreeAtMs = slot + minIntervalMs;
            waitMs = slot - now;
        }
        if (waitMs > 0) {
            try {
                Thread.sleep(waitMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
