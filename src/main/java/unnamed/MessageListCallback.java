package unnamed;

import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;

/** A page of a chat's messages, oldest first, on the main thread. */
public interface MessageListCallback {
    /** hasMore: older messages remain; latest: the page ends with the chat's newest message. */
    void onMessagesLoaded(List<MsgBean> result, boolean hasMore, boolean latest);
}
