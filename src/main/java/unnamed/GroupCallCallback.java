package unnamed;

import com.pelsavia.imsdk.netty.model.call.ICallEvent;

/** The group's ongoing call (null when none), on the main thread; a BizCallEvent when isBizCall, else a GroupCallNotifyEvent. */
public interface GroupCallCallback {
    void onCallEvent(boolean isBizCall, ICallEvent event);

    void onFail(int errorCode, String errorMessage);
}
