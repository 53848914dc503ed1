/*
 * Request to the device security code endpoints, with the path chosen per call from SET, MODIFY or
 * CLOSE.
 */
package com.pelsavia.im.mine.api;

import unnamed.ApiRequest;
import unnamed.IgnoreParam;

/** Sets, changes or closes the user's device security code (reply: true). */
public class DeviceSecurityCodeApi implements ApiRequest {
    public static final String SET = "/user/securityCode/set";
    public static final String MODIFY = "/user/securityCode/modify";
    public static final String CLOSE = "/user/securityCode/close";

    @IgnoreParam
    private final String api;
    private final String oldCode;
    private final String securityCode;

    public DeviceSecurityCodeApi(String api, String oldCode, String securityCode) {
        this.api = api;
        this.oldCode = oldCode;
        this.securityCode = securityCode;
    }

    @Override
    public String getApi() {
        return api;
    }
}
