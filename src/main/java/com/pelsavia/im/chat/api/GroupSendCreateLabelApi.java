package com.pelsavia.im.chat.api;

import java.util.List;

import unnamed.ApiRequest;

/** Makes a label: a named set of friends and groups to broadcast to; the answer is its id. */
public class GroupSendCreateLabelApi implements ApiRequest {
    public String label;
    public String userUid;
    public List<String> userUidList;
    public List<String> groupUidList;

    @Override
    public String getApi() {
        return "/groupSend/label/create";
    }

    public GroupSendCreateLabelApi setLabel(String label) {
        this.label = label;
        return this;
    }

    public GroupSendCreateLabelApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupSendCreateLabelApi setUserUidList(List<String> userUidList) {
        this.userUidList = userUidList;
        return this;
    }

    public GroupSendCreateLabelApi setGroupUidList(List<String> groupUidList) {
        this.groupUidList = groupUidList;
        return this;
    }
}
