package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** The boot config (reply: BootInfo). */
public class BootConfigApi implements ApiRequest {
    @Override
    public String getApi() {
        return "/boot/config";
    }
}
