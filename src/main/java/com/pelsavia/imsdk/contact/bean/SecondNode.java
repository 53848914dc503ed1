package com.pelsavia.imsdk.contact.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A row of the contact picker: a chat to send to. It is made from a recent-chat entry (peerUid), a
 * friend (friendUserUID) or a group (groupId) by copying their JSON, so it carries the names each
 * has; getPeerUid and getFriendUserUID give the chat's id whichever it came from. Rows are the
 * same when their chat is.
 */
public class SecondNode extends BaseNode {
    private String peerUid;
    private String friendUserUID;
    private String groupId;
    /** 0 a user, 1 a group. */
    private int dialogType;
    private int type;
    private String userName;
    private String nickname;
    private String remarks;
    private String groupName;
    private String avatar;
    private String groupAvatar;
    private String roleName;
    private String roleNameEn;
    private int disableStatus;
    private boolean enabled;
    private boolean selected;

    public SecondNode(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }

    public String getPeerUid() {
        return peerUid != null ? peerUid : friendUserUID != null ? friendUserUID : groupId;
    }

    public void setPeerUid(String peerUid) {
        this.peerUid = peerUid;
    }

    public String getFriendUserUID() {
        return friendUserUID != null ? friendUserUID : getPeerUid();
    }

    public void setFriendUserUID(String friendUserUID) {
        this.friendUserUID = friendUserUID;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAvatar() {
        return avatar != null ? avatar : groupAvatar;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleNameEn(String roleNameEn) {
        this.roleNameEn = roleNameEn;
    }

    public void setDisableStatus(int disableStatus) {
        this.disableStatus = disableStatus;
    }

    public boolean isStatusDisabled() {
        return disableStatus != 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The name shown: the group's name, else the remark, else the nickname, else the account. */
    public String getNickNameOrRemark() {
        if (!TextUtils.isEmpty(groupName)) {
            return groupName;
        }
        if (!TextUtils.isEmpty(remarks)) {
            return remarks;
        }
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof SecondNode && getPeerUid() != null && getPeerUid().equals(((SecondNode) o).getPeerUid());
    }

    @Override
    public int hashCode() {
        return getPeerUid() == null ? 0 : getPeerUid().hashCode();
    }
}
