package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** What the user's role allows: each right or limit a config item whose value is text ("true", a size in MB). */
public class UserRoleAuthorityApi implements ApiRequest {
    public String userUid;

    @Override
    public String getApi() {
        return "/user/role/authority";
    }

    public UserRoleAuthorityApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public static class UserRoleAuthorityBean {
        /** Upload (and broadcast) files. */
        public ConfigItem upFile;
        /** Upload images and videos. */
        public ConfigItem upImageVideoFile;
        /** Largest file to send, in MB. */
        public ConfigItem maxFileSize;
        /** Largest image or video to send, in MB. */
        public ConfigItem mediaMaxSize;
        /** Feature switches ("true" on): the file helper chat, translation, wallet, red packets, points exchange. */
        public ConfigItem fileHelper;
        public ConfigItem translate;
        public ConfigItem wallet;
        public ConfigItem redPack;
        public ConfigItem pointsRedemption;
        /** Set a one-to-one chat's scheduled delete. */
        public ConfigItem chatUpFile;
        /** "false" hides the clear-history rows of the chat settings. */
        public ConfigItem showDeleteHistory;
        /** "true" when the user is an administrator of the service. */
        public ConfigItem adminFlag;

        public ConfigItem getUpFile() {
            return upFile;
        }

        public ConfigItem getUpImageVideoFile() {
            return upImageVideoFile;
        }
    }

    public static class ConfigItem {
        public String configValue;

        public String getConfigValue() {
            return configValue;
        }
    }
}
