package unnamed;

import com.pelsavia.imsdk.netty.model.call.GroupCallEvent;

import java.util.List;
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

    // ---- The user's group call ----

    private static final CallManager INSTANCE = new CallManager();
    private volatile GroupCallEvent currentCall;

    public static CallManager getInstance() {
        return INSTANCE;
    }

    /** Whether the user is in a call. */
    public boolean isCalling() {
        GroupCallEvent call = currentCall;
        return call != null && call.status == 1;
    }

    /** Starts a call in the group, ringing the members in ids; the user is in it once the server has it. */
    public void startGroupCall(boolean isVideo, String chatId, List<String> ids, ActionCallback callback) {
        AppSession.request("/phone/group/request", GroupCallEvent.class, (GroupCallEvent call) -> {
            currentCall = call;
            callback.onSuccess();
        }, callback::onFail, "chatId", chatId, "mode", isVideo ? 0 : 1, "to_id", JsonUtil.getGson().toJson(ids));
    }

    /** Joins the group's ongoing call (token: its hash); a refusal is shown as a toast. */
    public void joinGroupCall(boolean isVideo, String chatId, String token) {
        AppSession.request("/phone/group/join", GroupCallEvent.class, (GroupCallEvent call) -> currentCall = call,
                (code, message) -> ToastUtils.show(ErrorMapper.getInstance().getMessage(code, message)), "hash", token);
    }
}
