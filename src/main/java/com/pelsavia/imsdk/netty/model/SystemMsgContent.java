package com.pelsavia.imsdk.netty.model;

import com.pelsavia.imsdk.netty.model.call.GroupCallNotifyEvent;

/** The content of a system message (type 100): whether it is shown, its value (a new name, an avatar) and a call notice. */
public class SystemMsgContent {
    public boolean needDisplay = true;
    public String extra;
    public GroupCallNotifyEvent extraGroupCall;

    public boolean isNeedDisplay() {
        return needDisplay;
    }

    public String getExtra() {
        return extra;
    }

    public GroupCallNotifyEvent getExtraGroupCall() {
        return extraGroupCall;
    }
}
