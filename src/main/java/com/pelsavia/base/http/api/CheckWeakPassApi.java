package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/**
 * Asks whether the user's password is weak: the password sealed with LatM under a one-time key
 * (encryptKey), or, with neither, the password the server holds.
 */
public class CheckWeakPassApi implements ApiRequest {
    public String userUid;
    public String password;
    public String encryptKey;

    @Override
    public String getApi() {
        return "/user/checkWeakPwd";
    }

    public CheckWeakPassApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public CheckWeakPassApi setPassword(String password) {
        this.password = password;
        return this;
    }

    public CheckWeakPassApi setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
        return this;
    }

    public static class WeakPasswordCheckResult {
        public boolean weakPassword;
        /** "PASSWORD_EQ_ACCOUNT" when it is the account name, "WEAK_PASSWORD" otherwise. */
        public String type;
        public boolean forcedPasswordReset;

        public boolean isWeakPassword() {
            return weakPassword;
        }

        public String getType() {
            return type;
        }

        public boolean isForcedPasswordReset() {
            return forcedPasswordReset;
        }
    }
}
