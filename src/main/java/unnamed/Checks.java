/*
 * Throws IllegalArgumentException or IllegalStateException, with no message, when the condition
 * given is false.
 */
package unnamed;

/** Precondition checks. */
public final class Checks {
    private Checks() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
