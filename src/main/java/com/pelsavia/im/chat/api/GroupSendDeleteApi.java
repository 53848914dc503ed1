package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** Removes one of the user's broadcasts from its list; the answer says whether it was there. */
public class GroupSendDeleteApi implements ApiRequest {
    public String userUid;
    public String taskId;

    @Override
    public String getApi() {
        return "/groupSend/delete";
    }

    public GroupSendDeleteApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupSendDeleteApi setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }
}
