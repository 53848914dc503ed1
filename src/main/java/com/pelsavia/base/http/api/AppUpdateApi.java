package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** Asks whether a newer app than version is out (reply: UpdateResult, or none when this one is the newest). */
public class AppUpdateApi implements ApiRequest {
    public String version;

    @Override
    public String getApi() {
        return "/app/update/check";
    }

    public AppUpdateApi setVersion(String version) {
        this.version = version;
        return this;
    }

    public static class UpdateResult {
        public String versionName;
        public String downloadUrl;
        public String content;
        /** The old version may no longer be used. */
        public boolean forceUpdate;
    }
}
