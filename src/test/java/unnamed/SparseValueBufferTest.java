/*
 * Tests SparseValueBuffer, which holds values at non-decreasing times, passes each dropped value
 * to the sink given at construction (here sunk::add), and keeps a cursor that seek moves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SparseValueBufferTest {
    private final List<String> sunk = new ArrayList<>();
    private final SparseValueBuffer<String> buffer = new SparseValueBuffer<>(sunk::add);

    private void fill() {
        buffer.put(10, "a");
        buffer.put(20, "b");
        buffer.put(30, "c");
    }

    @Test
    public void putReplacesSameTimeAndRefusesEarlierTime() {
        buffer.put(5, "a");
        // A put at the same time replaces the value and sinks the old one, "a".
        buffer.put(5, "b");
        assertEquals(List.of("a"), sunk);
        assertEquals("b", buffer.latest());
        // Times must not go back, so 4 after 5 throws.
        assertThrows(IllegalArgumentException.class, () -> buffer.put(4, "c"));
    }

    @Test
    public void seekFindsClosestEarlierValue() {
        fill();
        // 25 finds the value at 20. A time before the first one still gives the first value, and
        // 99 gives the last.
        assertEquals("b", buffer.seek(25));
        assertEquals("a", buffer.seek(5));
        assertEquals("c", buffer.seek(99));
        assertTrue(sunk.isEmpty());
    }

    @Test
    public void removeBeforeKeepsOnlyTheValueInForce() {
        fill();
        buffer.seek(30);
        // Sinks "a" and "b" but keeps "c", the value in force at 35.
        buffer.removeBefore(35);
        assertEquals(List.of("a", "b"), sunk);
        assertEquals(1, buffer.values.size());
        assertEquals("c", buffer.seek(35));
    }

    @Test
    public void removeAfterSinksLaterValuesAndClampsCursor() {
        fill();
        buffer.seek(30);
        buffer.removeAfter(15);
        // Values are sunk newest first, and the cursor, which was on "c", is clamped to index 0.
        assertEquals(List.of("c", "b"), sunk);
        assertEquals(0, buffer.cursor);
        buffer.removeAfter(0);
        // With nothing left, the cursor becomes -1.
        assertEquals(-1, buffer.cursor);
    }

    @Test
    public void flushSinksAllInOrder() {
        fill();
        buffer.flush();
        // flush sinks values oldest first and resets the cursor to -1.
        assertEquals(List.of("a", "b", "c"), sunk);
        assertTrue(buffer.isEmpty());
        assertEquals(-1, buffer.cursor);
    }
}
