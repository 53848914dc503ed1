package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** Signs in with an account's name and password (reply: LoginModel). */
public class LoginApi implements ApiRequest {
    public String account;
    public String password;

    @Override
    public String getApi() {
        return "/user/login";
    }

    public LoginApi setAccount(String account) {
        this.account = account;
        return this;
    }

    public LoginApi setPassword(String password) {
        this.password = password;
        return this;
    }
}
