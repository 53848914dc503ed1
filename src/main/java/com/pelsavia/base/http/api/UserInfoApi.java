/*
 * Fetches one user's profile. setUserUid fills the only request field and returns the request. The
 * reply maps onto UserInfo, which carries identity, display data, role, and two privacy or
 * security flags.
 */
package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** A user's profile. */
public class UserInfoApi implements ApiRequest {
    public String userUid;

    @Override
    public String getApi() {
        return "/user/info";
    }

    public UserInfoApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public static class UserInfo {
        public String userUid;
        public String userName;
        public String nickname;
        public String avatar;
        /**
         * Numeric role; roleName and roleNameEn are display labels for the same role.
         */
        public int roleId;
        public String roleName;
        public String roleNameEn;
        /** 1: others see when the user was last online. */
        public int showOfflineStatus;
        /** The user has set a device security code. */
        public boolean hasSecurityCode;

        public String getUserUid() {
            return userUid;
        }

        public String getUserName() {
            return userName;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getRoleId() {
            return roleId;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getRoleNameEn() {
            return roleNameEn;
        }

        public int getShowOfflineStatus() {
            return showOfflineStatus;
        }

        /**
         * This is the only setter in UserInfo, so the offline-status switch can be changed on a
         * parsed profile without building a new one.
         */
        public void setShowOfflineStatus(int showOfflineStatus) {
            this.showOfflineStatus = showOfflineStatus;
        }

        public boolean isHasSecurityCode() {
            return hasSecurityCode;
        }
    }
}
