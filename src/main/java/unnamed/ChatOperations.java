package unnamed;

/** Operations on a whole chat and their outcomes. */
public final class ChatOperations {
    private ChatOperations() {
    }

    /** Whether an operation on a chat succeeded, on the main thread. */
    public interface ResultListener {
        void onResult(boolean success);
    }
}
