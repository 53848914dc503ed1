package com.pelsavia.base.racing.models;

/** The boot config the start fetches: the server config and the file-storage settings. */
public class BootInfo {
    public ConfigInfo configInfo;
    public OssInfo ossInfo;

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public OssInfo getOssInfo() {
        return ossInfo;
    }

    public static class ConfigInfo {
        /** The HTTP base URL. */
        public String url;

        public String getUrl() {
            return url;
        }

        /** Where files are stored ("0" the server's own store). */
        public String oss_config_type;

        public String getOss_config_type() {
            return oss_config_type;
        }

        /** 1: audio and video calls are offered. */
        public int enableAudioAndVideoCalls;

        public int getEnableAudioAndVideoCalls() {
            return enableAudioAndVideoCalls;
        }

        /** Seconds a plain member waits between messages to a group. */
        public int groupMessageInterval;
        /** Whether the start asks for a newer app. */
        public boolean verifyAppVersion;
        /** The call provider's app id. */
        public String video_source_config_zg_appId;

        public int getGroupMessageInterval() {
            return groupMessageInterval;
        }

        public boolean isVerifyAppVersion() {
            return verifyAppVersion;
        }

        /** "0": group calls are followed through call notices, else through business call messages. */
        public String video_source_config;

        public String getVideo_source_config() {
            return video_source_config;
        }

        public String getVideo_source_config_zg_appId() {
            return video_source_config_zg_appId;
        }

        /** 1: only a group's owner and admins see its member count. */
        public int onlyAllowAdminViewGroupPersonCount;

        public int getOnlyAllowAdminViewGroupPersonCount() {
            return onlyAllowAdminViewGroupPersonCount;
        }

        /** 1: a group's owner and admins may recall its members' messages. */
        public int groupMangerMessageRecallTime;

        public int getGroupMangerMessageRecallTime() {
            return groupMangerMessageRecallTime;
        }

        /** How long (seconds) after sending one may recall one's message; 0: the app's default. */
        public long messageRecallTime;

        public long getMessageRecallTime() {
            return messageRecallTime;
        }
    }

    public static class OssInfo {
        /** Files are served from the API host: requests go to configInfo's URL. */
        public boolean merge;

        public boolean isMerge() {
            return merge;
        }
    }
}
