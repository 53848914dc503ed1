package com.pelsavia.im.chat.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.http.model.LoginModel;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;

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
        UserInfoApi.UserInfo profile = new UserInfoApi.UserInfo();
        profile.userUid = uid;
        UserManager.getInstance().saveUserInfo(profile);
        await(() -> ContactDaoManager.getInstance().getGroup(uid, "20001") != null
                && ContactDaoManager.getInstance().getFriend(uid, "10002") != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Sends a request (params: name, value, ...) as another account, over its own IM link; its reply's data. */
    protected static JsonElement as(String token, String path, String... params) throws IOException {
        try (RawLink link = new RawLink(token)) {
            return link.request(path, params);
        }
    }

    /** Makes a label of these friends and groups as the signed-in user and broadcasts a text to it; {labelId, taskId}. */
    protected static String[] broadcast(String text, String users, String groups) throws IOException {
        return broadcast(0, "{\"content\":\"" + text + "\",\"ext\":\"Android\"}", users, groups);
    }

    protected static String[] broadcast(int mtype, String body, String users, String groups) throws IOException {
        String token = AppSettings.get("account.token");
        String labelId = as(token, "/groupSend/label/create", "label", "team", "userUidList", users, "groupUidList", groups).getAsString();
        String taskId = as(token, "/groupSend/send", "labelId", labelId, "mtype", String.valueOf(mtype), "body", body).getAsString();
        return new String[] {labelId, taskId};
    }

    /** A new group on the server that the signed-in user owns, with bob as a member; its id. */
    protected static String ownGroup() {
        synchronized (server.store) {
            String id = server.store.newId();
            JsonObject group = new JsonObject();
            group.addProperty("groupId", id);
            group.addProperty("name", "N" + id);
            group.addProperty("owner", uid);
            group.add("members", JsonParser.parseString("[\"" + uid + "\",\"10002\"]"));
            server.store.table("groups").add(id, group);
            return id;
        }
    }

    /** Publishes a notice in the group as the signed-in user; its id. */
    protected static String publish(String groupId, String text, boolean top) throws IOException {
        return as(AppSettings.get("account.token"), "/group/notice/publish", "groupId", groupId, "content", text,
                "translateContent", "", "notify", "false", "top", String.valueOf(top)).getAsString();
    }

    protected static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
