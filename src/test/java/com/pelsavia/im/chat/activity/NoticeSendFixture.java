package com.pelsavia.im.chat.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonElement;
import com.pelsavia.base.http.model.LoginModel;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;
import unnamed.SessionFixture;
import unnamed.UserManager;

/** Signed in as the settings' account (alice, owner of group 20001), with the LoginModel filled as sign-in fills it. */
public abstract class NoticeSendFixture extends SessionFixture {
    protected static String uid;

    protected static void signInFully() throws InterruptedException {
        signIn();
        uid = server.store.uidForToken(AppSettings.get("account.token"));
        LoginModel account = UserManager.getInstance().getLoginModel();
        account.userUID = uid;
        UserManager.getInstance().saveLoginModel(account);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** Sends a request (params: name, value, ...) as another account, over its own IM link; its reply's data. */
    protected static JsonElement as(String token, String path, String... params) throws IOException {
        try (Link link = new Link(token)) {
            return link.call(path, params);
        }
    }

    private static class Link extends RawLink {
        Link(String token) throws IOException {
            super(token);
        }

        JsonElement call(String path, String... params) throws IOException {
            return request(path, params);
        }
    }

    protected static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
