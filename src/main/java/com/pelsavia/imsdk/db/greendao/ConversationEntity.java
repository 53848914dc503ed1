package com.pelsavia.imsdk.db.greendao;

/**
 * One entry of the recent-chat list: the peer (a user or a group), its names and avatar as the
 * server gave them, the last message's time, the unread count and the user's pin and
 * do-not-disturb settings. Its JSON carries the names the contact picker's rows read.
 */
public class ConversationEntity {
    public static final int DIALOG_SINGLE = 0;
    public static final int DIALOG_GROUP = 1;

    public String peerUid;
    /** 0 one-to-one, 1 group, 5 group applications. */
    public int dialogType;
    public String userName;
    public String nickname;
    public String groupName;
    public String avatar;
    public long lastTime;
    public int unreadCount;
    public long pinnedTime;
    public boolean dnd;

    public String getPeerUid() {
        return peerUid;
    }

    public int getDialogType() {
        return dialogType;
    }

    public long getPinnedTime() {
        return pinnedTime;
    }

    public boolean isDnd() {
        return dnd;
    }
}
