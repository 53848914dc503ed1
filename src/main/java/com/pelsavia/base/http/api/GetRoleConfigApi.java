package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** Every role's names and display switch (reply: a list of RoleConfigEntity). */
public class GetRoleConfigApi implements ApiRequest {
    @Override
    public String getApi() {
        return "/role/config/list";
    }
}
