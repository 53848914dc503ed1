/*
 * Base for the mine-screen tests. It completes sign-in the way the app does and reads and writes
 * the signed-in user's record in the fake server's store. signInFully must run before the other
 * helpers, because every one of them uses the static uid it sets.
 */
package com.pelsavia.im.mine.activity;

import com.google.gson.JsonObject;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.http.model.LoginModel;

import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;
import unnamed.HttpManager;
import unnamed.SessionFixture;
import unnamed.TypeReference;
import unnamed.UserManager;

/** Signed in as the settings' account, with the LoginModel filled as sign-in fills it. */
public abstract class MineFixture extends SessionFixture {
    /**
     * Static, so it holds the value from the last signInFully call.
     */
    protected static String uid;

    protected static void signInFully() throws InterruptedException {
        signIn();
        // The uid is looked up from the token that signIn saved in the settings, then the store's
        // user account and nickname are copied into the saved LoginModel.
        uid = server.store.uidForToken(AppSettings.get("account.token"));
        JsonObject user = server.store.user(uid);
        LoginModel account = UserManager.getInstance().getLoginModel();
        account.userUID = uid;
        account.userName = user.get("account").getAsString();
        account.nickname = user.get("nickname").getAsString();
        UserManager.getInstance().saveLoginModel(account);
    }

    /** Fetches and keeps the user's profile, as the main screen does on opening. */
    protected static void fetchUserInfo() throws Exception {
        HttpData<UserInfoApi.UserInfo> info = HttpManager.postSync(new UserInfoApi().setUserUid(uid),
                new TypeReference<HttpData<UserInfoApi.UserInfo>>() { });
        UserManager.getInstance().saveUserInfo(info.getData());
    }

    protected static void setUserField(String name, Object value) {
        // Each read and write of the store is synchronized on server.store, so it does not
        // interleave with other code that holds the same lock.
        synchronized (server.store) {
            server.store.user(uid).add(name, server.gson.toJsonTree(value));
        }
    }

    protected static String userField(String name) {
        synchronized (server.store) {
            JsonObject user = server.store.user(uid);
            // Returns null for a field the user record lacks. A field that is not a primitive
            // would make getAsString throw.
            return user.has(name) ? user.get(name).getAsString() : null;
        }
    }

    protected static void setPassword(String password) {
        synchronized (server.store) {
            server.store.user(uid).addProperty("password", password);
        }
    }

    protected static String password() {
        synchronized (server.store) {
            return server.store.user(uid).get("password").getAsString();
        }
    }

    protected static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
