package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** The discovery pages offered to the user (reply: a list of DiscoveryEntity). */
public class DiscoveryGetListApi implements ApiRequest {
    @Override
    public String getApi() {
        return "/discovery/list";
    }
}
