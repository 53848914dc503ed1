package unnamed;

import com.blankj.utilcode.util.ThreadUtils;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.call.http.HttpHelper;
import com.pelsavia.imsdk.netty.model.MsgBean;
import com.pelsavia.imsdk.netty.model.call.CallMemberDTO;
import com.pelsavia.imsdk.netty.model.call.GroupCallEvent;
import com.pelsavia.imsdk.netty.model.call.GroupCallNotifyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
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
    /** Ends the user's call once a notice of it (a system message) no longer lists the user in it: it ended, or they left. */
    private final AppSession.PushListener follower = data -> {
        MsgBean msg = JsonUtil.getGson().fromJson(data, MsgBean.class);
        GroupCallEvent held = currentCall;
        GroupCallNotifyEvent call = held == null || msg.getMessageType() != MessageViewType.TYPE_SYSTEM ? null : msg.getSystemMsgContent().getExtraGroupCall();
        if (call != null && held.hash.equals(call.hash)
                && call.participantDTOs.stream().noneMatch(m -> AppSession.getInstance().getConfig().userUid.equals(m.id))) {
            currentCall = null;
        }
    };

    public static CallManager getInstance() {
        return INSTANCE;
    }

    /** Whether the user is in a call. */
    public boolean isCalling() {
        GroupCallEvent call = currentCall;
        return call != null && call.status == 1;
    }

    /** Starts a call in the group (mode 0 video, 1 voice), ringing the members in ids; the user is in it once the server has it. */
    public void startGroupCall(boolean isVideo, String chatId, List<String> ids, ActionCallback callback) {
        List<CallMemberDTO> members = new ArrayList<>();
        for (String id : ids) {
            CallMemberDTO member = new CallMemberDTO();
            member.setId(id);
            members.add(member);
        }
        step(() -> HttpHelper.INSTANCE.requestGroupCall(ApplicationLifecycle.getInstance(), isVideo ? 0 : 1, chatId, members), call -> {
            follow(call);
            callback.onSuccess();
        }, callback::onFail);
    }

    /** Joins the group's ongoing call (token: its hash); a refusal is shown as a toast. */
    public void joinGroupCall(boolean isVideo, String chatId, String token) {
        step(() -> HttpHelper.INSTANCE.joinGroupCall(ApplicationLifecycle.getInstance(), token), this::follow,
                (code, message) -> ToastUtils.show(ErrorMapper.getInstance().getMessage(code, message)));
    }

    private void follow(GroupCallEvent call) {
        currentCall = call;
        AppSession.getInstance().removePushListener("message", follower);
        AppSession.getInstance().addPushListener("message", follower);
    }

    /** Runs one of HttpHelper's call steps, which wait for the server, off the main thread; its answer or refusal comes on the main thread. */
    static <T> void step(Callable<HttpData<T>> request, AppSession.Answer<T> answer, AppSession.Failure failure) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<HttpData<T>>() {
            @Override
            public HttpData<T> doInBackground() throws Exception {
                return request.call();
            }

            @Override
            public void onSuccess(HttpData<T> reply) {
                if (reply.isSucceed()) {
                    answer.onData(reply.getData());
                } else {
                    failure.onFail(reply.getCode(), reply.getMessage());
                }
            }

            @Override
            public void onFail(Throwable t) {
                failure.onFail(-1, String.valueOf(t.getMessage()));
            }
        });
    }
}
