package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** A one-time key for encrypting a password (reply: the key). */
public class EncryptApi implements ApiRequest {
    @Override
    public String getApi() {
        return "/user/encryptKey";
    }
}
