/*
 * Keeps one group's state for the signed-in user in public fields with accessors, plus two nested
 * carriers: one for the group's notice and one for a muted member. Accessor names don't always
 * follow the fields: getMsgTop reads msgTop, getIsShowHistory reads showHistory, and
 * setIsGroupInformStatus writes groupInformStatus while isGroupInformStatus reads it. No field
 * gets a default here, so groupNotice and groupMemberList are null until something sets them.
 */
package com.pelsavia.imsdk.db.greendao;

import com.pelsavia.imsdk.netty.model.GroupMember;

import java.util.List;

/**
 * A group as the signed-in user sees it: the group's settings, the user's role and nickname in it,
 * its pinned notice and, once loaded, its members. groupStatus is 0 for a group the user is in;
 * -1 when the user is no longer a member (the server then leaves out the member-only fields).
 */
public class GroupEntity {
    public String groupId;
    public String myId;
    public String groupName;
    public String groupAvatar;
    public int groupStatus;
    public int memberCount;
    /** 0 member, 1 admin, 2 owner. */
    public int userGroupRole;
    public String nicknameInGroup;
    public boolean msgTop;
    public boolean msgNoPromt;
    public long canMsgTime;
    public boolean activeEnabled;
    public boolean showHistory;
    public boolean closeSearchUser;
    public boolean groupInformStatus;
    public boolean messageInform;
    public boolean needVerify;
    public boolean netCall;
    public boolean privateChat;
    public boolean showQrCode;
    /** Every plain member is muted. */
    public boolean allShut;
    public long localSendTime;
    public GroupNoticeDTO groupNotice;
    public List<GroupMember> groupMemberList;

    /** A group notice; it travels between screens as Gson JSON. */
    public static class GroupNoticeDTO {
        public String noticeId;
        public String content;
        /** JSON object {"channelId": ..., "<language>": "text", ...}; may be empty. */
        public String translateContent;
        public long createTime;
        public String noticeCreateNickName;
        public String userHeader;
        /** 1 pinned. */
        public int topStatus;
        /** 1 read. */
        public int readStatus;

        public String getNoticeId() {
            return noticeId;
        }

        public String getContent() {
            return content;
        }

        /**
         * Returns the raw JSON text; splitting it by language is left to the reader, who must also
         * handle an empty value.
         */
        public String getTranslateContent() {
            return translateContent;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getNoticeCreateNickName() {
            return noticeCreateNickName;
        }

        public String getUserHeader() {
            return userHeader;
        }

        public int getTopStatus() {
            return topStatus;
        }

        /**
         * readStatus has a setter but no getter, and it is the only notice field that can be
         * changed through a method.
         */
        public void setReadStatus(int readStatus) {
            this.readStatus = readStatus;
        }
    }

    /** A muted member. */
    public static class GroupMemberForbidDTO {
        public String forbidUserUid;
        public String forbidUserNickname;
        public String forbidUserAvatar;

        /**
         * Only the uid has an accessor; the nickname and avatar can be reached only through the
         * public fields.
         */
        public String getForbidUserUid() {
            return forbidUserUid;
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    /**
     * Setting -1 marks the user as no longer a member, but this setter clears no member-only
     * field, so those fields keep their last values.
     */
    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * A role of 1 or above means admin or owner, so a single comparison covers both.
     */
    public int getUserGroupRole() {
        return userGroupRole;
    }

    public String getNicknameInGroup() {
        return nicknameInGroup;
    }

    public boolean getMsgTop() {
        return msgTop;
    }

    public boolean isMsgNoPromt() {
        return msgNoPromt;
    }

    public boolean isAllShut() {
        return allShut;
    }

    public long getCanMsgTime() {
        return canMsgTime;
    }

    public boolean isActiveEnabled() {
        return activeEnabled;
    }

    public boolean getIsShowHistory() {
        return showHistory;
    }

    public boolean getCloseSearchUser() {
        return closeSearchUser;
    }

    public boolean isGroupInformStatus() {
        return groupInformStatus;
    }

    /**
     * The setter's name carries an extra Is that the matching getter isGroupInformStatus does not
     * have.
     */
    public void setIsGroupInformStatus(boolean groupInformStatus) {
        this.groupInformStatus = groupInformStatus;
    }

    public boolean isMessageInform() {
        return messageInform;
    }

    public void setMessageInform(boolean messageInform) {
        this.messageInform = messageInform;
    }

    public boolean isNeedVerify() {
        return needVerify;
    }

    public boolean isNetCall() {
        return netCall;
    }

    public void setNetCall(boolean netCall) {
        this.netCall = netCall;
    }

    public boolean isPrivateChat() {
        return privateChat;
    }

    public void setPrivateChat(boolean privateChat) {
        this.privateChat = privateChat;
    }

    public boolean isShowQrCode() {
        return showQrCode;
    }

    public void setLocalSendTime(long localSendTime) {
        this.localSendTime = localSendTime;
    }

    public GroupNoticeDTO getGroupNotice() {
        return groupNotice;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change this entity's
     * members.
     */
    public List<GroupMember> getGroupMemberList() {
        return groupMemberList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getGroupMemberList.
     */
    public void setGroupMemberList(List<GroupMember> groupMemberList) {
        this.groupMemberList = groupMemberList;
    }
}
