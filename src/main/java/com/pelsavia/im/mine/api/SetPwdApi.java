package com.pelsavia.im.mine.api;

import unnamed.ApiRequest;

/** Sets the user's login password (reply: true); the password is LatM-encrypted with the key before it. */
public class SetPwdApi implements ApiRequest {
    private String encryptKey;
    private String password;
    private String userUid;

    @Override
    public String getApi() {
        return "/user/setPwd";
    }

    public SetPwdApi setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
        return this;
    }

    public SetPwdApi setPassword(String password) {
        this.password = password;
        return this;
    }

    public SetPwdApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
