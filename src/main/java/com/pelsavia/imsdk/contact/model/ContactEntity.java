/*
 * A plain holder for one friend, with public fields that ContactDaoManager keys by friendUserUID
 * and updates in place. equals and hashCode use that same uid, so separately made copies of a
 * friend count as one. py is set only by generatePy, so it stays stale after a name change until
 * generatePy is called again.
 */
package com.pelsavia.imsdk.contact.model;

import android.text.TextUtils;

/** A friend of the signed-in user, as the friend list gives it, with the user's settings for the chat. */
public class ContactEntity {
    /**
     * Values for userType, tested by isUserFileHelper and isUserTypeSystem.
     */
    public static final int USER_NORMAL = 0;
    public static final int USER_FILE_HELPER = 1;
    public static final int USER_SYSTEM = 2;

    public String friendUserUID;
    public String userName;
    public String nickname;
    public String remarks;
    public String avatar;
    public String headWearUrl;
    public long roleId;
    public String roleName;
    public String roleNameEn;
    /** Non-zero: the account is disabled. */
    public int disableStatus;
    public int userType;
    /** The friend group (subset) the contact is in. */
    public String ugUuid;
    /** 1 do not disturb. */
    public int msgNoPromt;
    /** 1 pinned. */
    public int msgTop;
    /** Burn-after seconds; 0 none. */
    public long canMsgTime;
    /** 1 online. */
    public int onlineStatus;
    public String ip;
    public String area;
    /** Sort key: the display name's initial, upper case, or "#" when it is not a letter. */
    public String py;

    public String getFriendUserUID() {
        return friendUserUID;
    }

    public void setFriendUserUID(String friendUserUID) {
        this.friendUserUID = friendUserUID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getNickNameOrRemark() {
        // Falls back to the nickname even when it is empty too; unlike getNickNameOrUserName, it
        // never falls back to userName.
        return TextUtils.isEmpty(remarks) ? nickname : remarks;
    }

    public String getNickNameOrUserName() {
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public void setHeadWearUrl(String headWearUrl) {
        this.headWearUrl = headWearUrl;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public void setRoleNameEn(String roleNameEn) {
        this.roleNameEn = roleNameEn;
    }

    public int getDisableStatus() {
        return disableStatus;
    }

    public boolean isStatusDisabled() {
        return disableStatus != 0;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isUserFileHelper() {
        return userType == USER_FILE_HELPER;
    }

    public boolean isUserTypeSystem() {
        return userType == USER_SYSTEM;
    }

    public String getUgUuid() {
        return ugUuid;
    }

    public int getMsgNoPromt() {
        return msgNoPromt;
    }

    public void setMsgNoPromt(int msgNoPromt) {
        this.msgNoPromt = msgNoPromt;
    }

    public int getMsgTop() {
        return msgTop;
    }

    public void setMsgTop(int msgTop) {
        this.msgTop = msgTop;
    }

    public long getCanMsgTime() {
        return canMsgTime;
    }

    public void generatePy() {
        String name = getNickNameOrRemark();
        if (TextUtils.isEmpty(name)) {
            name = userName;
        }
        // The name comes from getNickNameOrRemark, then userName if that is empty. Its first
        // character is upper-cased, and only A–Z is kept. Example: remark "", nickname "bob" gives
        // "B". A name starting with a digit, or with any letter outside A–Z even after
        // upper-casing, gives "#", and so do all-empty names.
        char first = TextUtils.isEmpty(name) ? '#' : Character.toUpperCase(name.charAt(0));
        py = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /** A contact is the same as another with the same uid (selections hold copies made apart). */
    @Override
    public boolean equals(Object o) {
        // A contact with a null uid equals only itself.
        return this == o || o instanceof ContactEntity && friendUserUID != null && friendUserUID.equals(((ContactEntity) o).friendUserUID);
    }

    @Override
    public int hashCode() {
        // The hash comes from the uid alone, so changing friendUserUID while the contact sits in a
        // hash set, or is a hash map key, makes it unfindable there.
        return friendUserUID == null ? 0 : friendUserUID.hashCode();
    }
}
