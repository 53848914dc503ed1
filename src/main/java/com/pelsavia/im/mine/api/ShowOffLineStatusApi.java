package com.pelsavia.im.mine.api;

import unnamed.ApiRequest;

/** Flips whether others see when the user was last online (reply: true). */
public class ShowOffLineStatusApi implements ApiRequest {
    private String userUid;

    @Override
    public String getApi() {
        return "/user/showOfflineStatus";
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }
}
