package com.pelsavia.imsdk.netty.model;

import android.text.TextUtils;

/** One member of a group, as the group's member list gives it. */
public class GroupMember {
    public String userUid;
    public String userNickname;
    public String userAvatar;
    public String nicknameInGroup;
    /** The signed-in user's remark for this member (a friend's remark), or null. */
    public String remark;
    /** 0 member, 1 admin, 2 owner, 3 left out of the @ list. */
    public int role;
    public long roleId;
    public String roleName;
    public String roleNameEn;
    public String headWearUrl;
    public long activityScore;
    public long dailyScore;

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getNicknameInGroup() {
        return nicknameInGroup;
    }

    /** The name the member goes by in the group: the group nickname, else the nickname. */
    public String getRealSendName() {
        return TextUtils.isEmpty(nicknameInGroup) ? userNickname : nicknameInGroup;
    }

    /** The name shown to the signed-in user: the remark, else the name in the group. */
    public String getRealShowName() {
        return TextUtils.isEmpty(remark) ? getRealSendName() : remark;
    }

    public int getRole() {
        return role;
    }

    public long getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public long getActivityScore() {
        return activityScore;
    }

    public long getDailyScore() {
        return dailyScore;
    }
}
