package com.pelsavia.imsdk.contact.model;

/** A friend request to the signed-in user: who asked, its state (0 waiting), when it last changed, and whether it was seen. */
public class FriendApplyEntity {
    public String friendUid;
    public int status;
    public String latestUpdateTime;
    public int isRead;

    public FriendApplyEntity() {
    }

    public FriendApplyEntity(String friendUid, int status, String latestUpdateTime, int isRead) {
        this.friendUid = friendUid;
        this.status = status;
        this.latestUpdateTime = latestUpdateTime;
        this.isRead = isRead;
    }

    public String getLatestUpdateTime() {
        return latestUpdateTime;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
