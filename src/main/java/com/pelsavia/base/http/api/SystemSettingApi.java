/*
 * Fetches one user's notification settings. setUserUid fills the only request field and returns
 * the request for chaining. The reply maps onto SystemSettingInfo, whose three int switches are
 * read through plain getters.
 */
package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** The user's notification settings, each 1 on, 0 off. */
public class SystemSettingApi implements ApiRequest {
    public String userUid;

    @Override
    public String getApi() {
        return "/user/systemSetting";
    }

    public SystemSettingApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public static class SystemSettingInfo {
        public int isNewMsgNotify;
        public int isVoiceNotice;
        public int isShakeNotice;

        public int getIsNewMsgNotify() {
            return isNewMsgNotify;
        }

        public int getIsVoiceNotice() {
            return isVoiceNotice;
        }

        public int getIsShakeNotice() {
            return isShakeNotice;
        }
    }
}
