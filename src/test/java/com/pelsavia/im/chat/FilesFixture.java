package com.pelsavia.im.chat;

import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import unnamed.HttpManager;
import unnamed.SessionFixture;
import unnamed.TypeReference;
import unnamed.UserManager;

/** Signed in as alice (10001) as the main screen leaves it: her profile kept, friends and groups synced. */
public abstract class FilesFixture extends SessionFixture {
    protected static final String ME = "10001";

    protected static void signInWithProfile() throws Exception {
        signIn();
        HttpData<UserInfoApi.UserInfo> info = HttpManager.postSync(new UserInfoApi(),
                new TypeReference<HttpData<UserInfoApi.UserInfo>>() { });
        UserManager.getInstance().saveUserInfo(info.getData());
        await(() -> ContactDaoManager.getInstance().getFriend(ME, "10002") != null
                && ContactDaoManager.getInstance().getGroup(ME, "20001") != null);
    }

    /** Waits for done as await does, letting the device clock run meanwhile (the downloader's timers go by it). */
    protected static void awaitWithClock(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        await(done);
    }
}
