/*
 * Request for one user's default translation settings, keyed by the userUid given through the
 * chaining setter.
 */
package com.pelsavia.im.mine.api;

import unnamed.ApiRequest;

/** The user's default translation config (reply: DefaultTranslateConfigBean). */
public class GetDefaultTranslateConfigApi implements ApiRequest {
    private String userUid;

    @Override
    public String getApi() {
        return "/translate/default/get";
    }

    public GetDefaultTranslateConfigApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
