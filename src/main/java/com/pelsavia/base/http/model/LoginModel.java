/*
 * Holds the signed-in account as the sign-in reply returned it. It carries the user's uid, session
 * token, names, avatar, role labels and head-wear image address. The fields are public and are
 * also read through getters, with no setters.
 */
package com.pelsavia.base.http.model;

/** The signed-in account, as sign-in returned it. */
public class LoginModel {
    public String userUID;
    public String token;
    public String userName;
    public String nickname;
    public String avatar;
    public String roleName;
    public String roleNameEn;
    public String headWearUrl;

    public String getUserUID() {
        return userUID;
    }

    public String getToken() {
        return token;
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

    public String getRoleName() {
        return roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }
}
