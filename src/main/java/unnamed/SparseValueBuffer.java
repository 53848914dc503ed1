package unnamed;

import android.util.SparseArray;

/**
 * Buffers values of type V keyed by an int stream time.
 *
 * <p>Values that are replaced or removed from this buffer are passed to the sink.
 *
 * @param <V> The type for values contained within this buffer.
 */
public final class SparseValueBuffer<V> {

    public final SparseArray<V> values;
    public final ValueSink<V> sink;

    /**
     * A cursor of -1 means no position; it is only valid while the buffer is empty.
     */
    public int cursor;

    /**
     * @param sink The sink to forward replaced and removed values to.
     */
    public SparseValueBuffer(ValueSink<V> sink) {
        this.values = new SparseArray<>();
        this.sink = sink;
        this.cursor = -1;
    }

    /** Buffers the given {@code value} at the given stream {@code time}. */
    public void put(int time, V value) {
        if (cursor == -1) {
            Checks.checkState(values.size() == 0);
            cursor = 0;
        }
        if (values.size() > 0) {
            int lastTime = values.keyAt(values.size() - 1);
            // Times must not decrease; an earlier time throws.
            Checks.checkArgument(time >= lastTime);
            if (lastTime == time) {
                // The new value replaces the last buffered value with the same time, so hand the old
                // one to the sink.
                sink.accept(values.valueAt(values.size() - 1));
            }
        }
        // With an equal key, SparseArray.append replaces the last entry. Example: put(5,a) then
        // put(5,b) sends a to the sink and keeps b.
        values.append(time, value);
    }

    /**
     * Passes all buffered values to the sink in order and clears the buffer.
     */
    public void flush() {
        for (int i = 0; i < values.size(); i++) {
            sink.accept(values.valueAt(i));
        }
        cursor = -1;
        values.clear();
    }

    /**
     * Removes buffered values whose time is after the given stream {@code time}, passing each to
     * the sink.
     */
    public void removeAfter(int time) {
        for (int i = values.size() - 1; i >= 0 && time < values.keyAt(i); i--) {
            sink.accept(values.valueAt(i));
            values.removeAt(i);
        }
        // Clamps the cursor to the new last index, or sets -1 when nothing is left.
        cursor = values.size() > 0 ? Math.min(cursor, values.size() - 1) : -1;
    }

    /**
     * Removes buffered values that are followed by a value at or before the given stream
     * {@code time}, passing each to the sink.
     */
    public void removeBefore(int time) {
        while (values.size() > 1 && time >= values.keyAt(1)) {
            sink.accept(values.valueAt(0));
            values.removeAt(0);
            // Shifts the cursor with the removed slot so it keeps pointing at the same value,
            // never going below 0.
            cursor = cursor > 0 ? (cursor - 1) : cursor;
        }
    }

    /**
     * Seeks (without removing) to the closest buffered value at the given stream {@code time}.
     *
     * <p>If no value was buffered exactly at {@code time}, an earlier one if buffered will be
     * returned.
     */
    public V seek(int time) {
        // Starts from the previous cursor, so nearby successive seeks move only a few steps.
        if (cursor == -1) {
            cursor = 0;
        }
        while (cursor > 0 && time < values.keyAt(cursor)) {
            cursor--;
        }
        while (cursor < values.size() - 1 && time >= values.keyAt(cursor + 1)) {
            cursor++;
        }

        // With keys 10, 20 and 30, seek(25) returns the value at 20, and seek(5) returns the value
        // at 10.
        return values.valueAt(cursor);
    }

    /**
     * Returns the last buffered value.
     */
    public V latest() {
        // Requires a non-empty buffer; check isEmpty first.
        return values.valueAt(values.size() - 1);
    }

    /** Returns whether no values are currently buffered. */
    public boolean isEmpty() {
        return values.size() == 0;
    }
}
