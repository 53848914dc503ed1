/*
 * Models one chat message as plain public fields, built for sending through the obtain factories
 * and read through getters. A new outgoing message gets a fresh random fp, the sender flag, the
 * sending status and the current time. Its content object is turned into JSON by one shared Gson
 * instance, and the same instance parses the content back in getSystemMsgContent and
 * getBizCallEvent. play and progress are transient, so Gson leaves them out of the JSON.
 */
package com.pelsavia.imsdk.netty.model;

import com.google.gson.Gson;
import com.pelsavia.imsdk.netty.model.call.BizCallEvent;

import java.util.UUID;

/**
 * One chat message. fp is the sender's id for it, sMsgId the server's once stored. The content is
 * the message type's content object as JSON. Final so that Kotlin's List<MsgBean> stays
 * List<MsgBean> in Java.
 */
public final class MsgBean {
    public static final int CHAT_SINGLE = 0;
    public static final int CHAT_GROUP = 1;

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_VOICE = 4;
    public static final int TYPE_FILE = 5;
    public static final int TYPE_MERGE_FORWARD = 18;

    public static final int STATUS_FAILED = -1;
    public static final int STATUS_SENDING = 1;
    /** Stored by the server and delivered; 3 is delivered with the receipt sent. */
    public static final int STATUS_SENT = 2;
    public static final int STATUS_READ = 4;

    /**
     * A Gson instance can be shared across threads, so one static instance serves every message.
     */
    private static final Gson GSON = new Gson();

    public String fp;
    public String sMsgId;
    /** 0 one-to-one, 1 group. */
    public int chatType;
    /** The receiver: the peer's uid or the group's id. */
    public String targetId;
    public String fromRealUid;
    public String fromNickName;
    public String fromRealName;
    public String fromAvatar;
    public int fromDisableStatus;
    public int messageType;
    public int displayType;
    public int backMsgType;
    public String content;
    public long localSendTime;
    public int sendStatus;
    public boolean isMeSend;
    public int groupMemberRole;
    public int sendReadCount;
    public int sendTotalCount;
    public String quoteID;
    public String noticeID;
    public String filePath;
    public String thumbPath;
    public String localFilePath;
    public int currentGroupUpTopStatus;
    public transient boolean play;
    public transient int progress;

    /**
     * Fills only what a fresh outgoing message needs, so sender fields such as fromRealUid and the
     * server's sMsgId stay null. Example: obtain("u1", CHAT_SINGLE, TYPE_IMAGE, content) gives
     * messageType 1, sendStatus 1, isMeSend true and content holding the content object's fields
     * as JSON.
     */
    private static MsgBean obtain(String targetId, int chatType, int messageType, Object content) {
        MsgBean msg = new MsgBean();
        // A new random UUID on each call, so two messages built in the same millisecond still get
        // different fp values.
        msg.fp = UUID.randomUUID().toString();
        msg.targetId = targetId;
        msg.chatType = chatType;
        msg.messageType = messageType;
        msg.content = GSON.toJson(content);
        msg.isMeSend = true;
        msg.sendStatus = STATUS_SENDING;
        msg.localSendTime = System.currentTimeMillis();
        return msg;
    }

    /**
     * Besides the JSON, copies the path and URL into the message's own file fields; when
     * content.url is null, filePath is null as well.
     */
    public static MsgBean obtainImageMsg(String targetId, int chatType, ImageMsgContent content) {
        MsgBean msg = obtain(targetId, chatType, TYPE_IMAGE, content);
        msg.localFilePath = content.localPath;
        msg.filePath = content.url;
        return msg;
    }

    /**
     * The JSON holds the chat type, the title and the forward's own copy of the messages; no file
     * fields are set.
     */
    public static MsgBean obtainForwardMessage(String targetId, int chatType, MergeForwardMessage content) {
        return obtain(targetId, chatType, TYPE_MERGE_FORWARD, content);
    }

    public String getFp() {
        return fp;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getFromRealUid() {
        return fromRealUid;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public String getFromRealName() {
        return fromRealName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public void setFromDisableStatus(int fromDisableStatus) {
        this.fromDisableStatus = fromDisableStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getBackMsgType() {
        return backMsgType;
    }

    public String getContent() {
        return content;
    }

    public long getLocalSendTime() {
        return localSendTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isMeSend() {
        return isMeSend;
    }

    public int getGroupMemberRole() {
        return groupMemberRole;
    }

    public int getSendReadCount() {
        return sendReadCount;
    }

    public int getSendTotalCount() {
        return sendTotalCount;
    }

    public String getQuoteID() {
        return quoteID;
    }

    public String getNoticeID() {
        return noticeID;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getCurrentGroupUpTopStatus() {
        return currentGroupUpTopStatus;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** The content of a system message (type 100); an empty one when there is none. */
    public SystemMsgContent getSystemMsgContent() {
        // Parses again on every call, with no caching. A null content, or one holding JSON null,
        // yields a new SystemMsgContent whose needDisplay is true and whose other fields are null;
        // content that is not valid JSON makes Gson throw.
        SystemMsgContent c = content == null ? null : GSON.fromJson(content, SystemMsgContent.class);
        return c == null ? new SystemMsgContent() : c;
    }

    /** The call step a business call message (type 20) carries. */
    public BizCallEvent getBizCallEvent() {
        // Each call builds a new object, so changes to the returned event are not written back
        // into content.
        BizCallEvent e = content == null ? null : GSON.fromJson(content, BizCallEvent.class);
        return e == null ? new BizCallEvent() : e;
    }
}
