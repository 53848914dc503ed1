package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** Is this the user's password (reply: true or false); the password is LatM-encrypted with the key before it. */
public class CheckPwdApi implements ApiRequest {
    private String encryptKey;
    private String password;
    private String userUid;

    @Override
    public String getApi() {
        return "/user/checkPwd";
    }

    public CheckPwdApi setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
        return this;
    }

    public CheckPwdApi setPassword(String password) {
        this.password = password;
        return this;
    }

    public CheckPwdApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
