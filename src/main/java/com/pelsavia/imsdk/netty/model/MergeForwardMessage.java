package com.pelsavia.imsdk.netty.model;

import java.util.ArrayList;
import java.util.List;

/** A merged forward's content: a title and the messages forwarded together. */
public class MergeForwardMessage {
    /** The chat the messages came from: 0 one-to-one, 1 group. */
    public int chatType;
    public String title;
    public List<MsgBean> msgBeans;

    public static MergeForwardMessage obtain(int chatType, String title, List<MsgBean> msgs) {
        MergeForwardMessage message = new MergeForwardMessage();
        message.chatType = chatType;
        message.title = title;
        message.msgBeans = new ArrayList<>(msgs);
        return message;
    }

    public String getTitle() {
        return title;
    }

    public List<MsgBean> getMsgBeans() {
        return msgBeans;
    }
}
