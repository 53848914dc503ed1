package com.pelsavia.im.mine.api;

import unnamed.ApiRequest;

/** Closes the account loginInfo names, its password LatM-encrypted with the key before it (reply: true). */
public class AccountCloseApi implements ApiRequest {
    private String encryptKey;
    private String userPw;
    /** 1: loginInfo is the account name. */
    private Integer loginType;
    private String loginInfo;

    @Override
    public String getApi() {
        return "/user/close";
    }

    public AccountCloseApi setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
        return this;
    }

    public AccountCloseApi setUserPw(String userPw) {
        this.userPw = userPw;
        return this;
    }

    public AccountCloseApi setLoginType(int loginType) {
        this.loginType = loginType;
        return this;
    }

    public AccountCloseApi setLoginInfo(String loginInfo) {
        this.loginInfo = loginInfo;
        return this;
    }
}
