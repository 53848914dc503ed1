/*
 * Asks whether an account has a login password. The request names the account through loginInfo,
 * loginType and areaCode, and the reply maps onto Response.
 */
package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** Does the account have a login password (reply: Response). */
public class UserPswExistApi implements ApiRequest {
    private String loginInfo;
    /** 1: loginInfo is the account name. */
    private Integer loginType;
    /**
     * Kept null unless setAreaCode is called.
     */
    private String areaCode;

    @Override
    public String getApi() {
        return "/user/pwdExist";
    }

    public UserPswExistApi setLoginInfo(String loginInfo) {
        this.loginInfo = loginInfo;
        return this;
    }

    public UserPswExistApi setLoginType(int loginType) {
        this.loginType = loginType;
        return this;
    }

    public UserPswExistApi setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        return this;
    }

    public static class Response {
        public boolean pwdExit;

        public boolean isPwdExit() {
            return pwdExit;
        }
    }
}
