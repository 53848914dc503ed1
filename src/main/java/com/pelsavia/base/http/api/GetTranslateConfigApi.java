package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** The user's per-chat translation settings changed since lastSyncTime (ms; all when not given). */
public class GetTranslateConfigApi implements ApiRequest {
    public String userUid;
    public String lastSyncTime;

    @Override
    public String getApi() {
        return "/translate/config/sync";
    }

    public GetTranslateConfigApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GetTranslateConfigApi setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        return this;
    }

    /** One chat's settings as uploaded: the send side and the receive side, each switch "1" on. */
    public static class Bean {
        public String dialogId;
        public String channel;
        public String channelName;
        public String targetLang;
        public String targetLangName;
        public String translateSwitch;
        public String receiveChannel;
        public String receiveChannelName;
        public String receiveTargetLang;
        public String receiveTargetLangName;
        public String receiveTranslateSwitch;

        public String getDialogId() {
            return dialogId;
        }
    }
}
