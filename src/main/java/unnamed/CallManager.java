package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds the chat list's rows: {@code with(type)...bind()} fills a row from its message. A row kind
 * may bring its own binder for its content (call rows register a CallListener for their type).
 */
public class CallManager {
    private static final Map<Integer, CallListener> listeners = new ConcurrentHashMap<>();

    public static MessageRowBinder with(int messageType) {
        return new MessageRowBinder(messageType);
    }

    public static boolean isRegistered(int mask) {
        return listeners.containsKey(mask);
    }

    public static void register(int mask, CallListener listener) {
        listeners.put(mask, listener);
    }

    static CallListener listenerOf(int mask) {
        return listeners.get(mask);
    }

    /** Forgets the registered binders; the rows made next register theirs again. */
    public static void release() {
        listeners.clear();
    }
}
