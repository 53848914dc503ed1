package com.pelsavia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelsavia.base.translate.TranslateManager;
import com.pelsavia.im.chat.activity.GroupChatActivity;
import com.pelsavia.im.chat.activity.SingleChatActivity;
import com.pelsavia.im.mine.activity.OriginPwdActivity;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.fragment.FriendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chat.cekrpqgi.yvaol830c9.R;
import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.ConversationManager;
import unnamed.PreferenceStore;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StartFixture {
    /** Starts the app as account (null: the settings' one) and waits until the main screen's start-up requests are answered. */
    static MainActivity start(String account, String password) throws InterruptedException {
        return start(account, password, new Intent());
    }

    static MainActivity start(String account, String password, Intent extras) throws InterruptedException {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch(account, password, extras)).setup().get();
        settle();
        settle();
        return main;
    }

    @Test
    public void opensOnTheConversationTabWithTheUsersName() throws Exception {
        MainActivity main = start(null, null);
        assertEquals(0, main.currentTab);
        assertTrue(main.fragments.get(0).isAdded() && !main.fragments.get(0).isHidden());
        assertEquals("Ally", text(main, R.id.tv_user_name));
        assertEquals("10001", AppSession.getInstance().getConfig().userUid);

        // A recent chat's row opens that chat.
        try (RawLink bob = new RawLink("token-bob")) {
            bob.request("/message/send", "fp", "row-1", "chatType", "0", "targetId", "10001", "messageType", "1", "content", "hi");
        }
        android.view.ViewGroup rows = main.findViewById(R.id.ll_conversations);
        await(() -> rows.getChildCount() > 0 && ((android.widget.TextView) rows.getChildAt(0)).getText().toString().startsWith("Bobby"));
        rows.getChildAt(0).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("chatId"));
    }

    @Test
    public void tabsSwitchAndTheMessageTabRefreshesItsUnreadCount() throws Exception {
        MainActivity main = start(null, null);
        try (RawLink bob = new RawLink("token-bob"); RawLink aliceElsewhere = new RawLink("token-alice")) {
            bob.request("/message/send", "fp", "tab-1", "chatType", "0", "targetId", "10001", "messageType", "1", "content", "hi");
            await(() -> main.findViewById(R.id.tv_msg_badge).getVisibility() == View.VISIBLE);
            aliceElsewhere.request("/message/read", "chatId", "10002");
        }
        main.findViewById(R.id.rb_contact).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, main.currentTab);
        assertTrue(main.fragments.get(0).isHidden());
        main.findViewById(R.id.rb_msg).performClick();
        assertEquals(0, main.currentTab);
        assertTrue(ConversationManager.getInstance().getConversation("10002").unreadCount > 0);
        main.findViewById(R.id.rb_msg).performClick();
        await(() -> ConversationManager.getInstance().getConversation("10002").unreadCount == 0);

        main.findViewById(R.id.rb_discovery).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, main.currentTab);
        assertEquals(3, ((android.view.ViewGroup) main.findViewById(R.id.ll_discoveries)).getChildCount());
    }

    @Test
    public void eachStartUpSyncStoresWhatTheServerHolds() throws Exception {
        JsonObject alice = server.store.user("10001");
        alice.addProperty("isVoiceNotice", 0);
        alice.addProperty("roleId", "1");
        alice.addProperty("showDeleteHistory", "false");
        JsonObject apply = new JsonObject();
        apply.addProperty("fromUid", "10003");
        apply.addProperty("time", System.currentTimeMillis());
        server.store.list(server.store.table("friendApplies"), "10001").add(apply);
        try (RawLink aliceElsewhere = new RawLink("token-alice")) {
            aliceElsewhere.request("/translate/config/upload", "dialogId", "20001", "channel", "c1", "targetLang", "fr", "translateSwitch", "1");
        }
        AppConfig.fileHelperShown = false;
        MainActivity main = start(null, null);
        await(() -> "Admin".equals(AppSession.getInstance().getConfig().roleName));
        assertEquals("Ally", UserManager.getInstance().getUserInfo().getNickname());
        assertFalse(UserManager.getInstance().isVoiceNotice("10001"));
        assertFalse(AppSession.getInstance().getConfig().voiceNotice);
        assertTrue(AppConfig.fileHelperSwitch && AppConfig.fileHelperShown);
        assertEquals("false", UserManager.getInstance().getShowDeleteHistory());
        assertEquals("fr", TranslateManager.getInstance().getChatTranslateSetting("10001", "20001").getTranslateLanguageCode());
        assertNotNull(PreferenceStore.getPreferences().getString("TranslateDefaultConfig_10001", null));
        int applies = ((FriendFragment) main.fragments.get(1)).applyCount;
        assertTrue(applies >= 1);
        assertEquals(String.valueOf(applies), text(main, R.id.tv_contact_badge));
        assertNotNull(UserManager.getInstance().getGroupActiveConfig());
        alice.remove("isVoiceNotice");
        alice.remove("roleId");
        alice.remove("showDeleteHistory");
        server.store.table("friendApplies").remove("10001");
    }

    @Test
    public void aWeakPasswordLeadsToChangingItForcedOrNot() throws Exception {
        MainActivity main = start("bob", "123456");
        assertEquals(View.VISIBLE, popup("Weak password").findViewById(com.pelsavia.base.R.id.tv_cancel).getVisibility());
        server.store.user("10002").addProperty("forcePwdReset", true);
        main = start("bob", "123456");
        android.app.Dialog weak = popup("Weak password");
        assertEquals(View.GONE, weak.findViewById(com.pelsavia.base.R.id.tv_cancel).getVisibility());
        weak.findViewById(com.pelsavia.base.R.id.tv_confirm).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OriginPwdActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("unBack", false));
        server.store.user("10002").remove("forcePwdReset");
        start(null, null);
        assertNull(popup("Weak password"));
    }

    @Test
    public void aNewerAppIsOffered() throws Exception {
        server.store.table("appVersion").addProperty("versionName", "2.0");
        try {
            start("bob", "123456");
            assertNotNull(popup("New version 2.0"));
            assertNull(popup("Weak password"));
        } finally {
            server.store.table("appVersion").addProperty("versionName", "1.0");
        }
    }

    @Test
    public void liveEventsReachTheTabsAndAReconnectResyncs() throws Exception {
        MainActivity main = start(null, null);
        main.findViewById(R.id.rb_contact).performClick();
        try (RawLink bob = new RawLink("token-bob")) {
            bob.request("/friend/delete", "friendUid", "10001");
            await(() -> ContactDaoManager.getInstance().getFriend("10001", "10002") == null);
            bob.request("/contact/friend/apply", "friendUserUid", "10001");
            await(() -> main.findViewById(R.id.tv_contact_badge).getVisibility() == View.VISIBLE);
            try (RawLink carol = new RawLink("token-carol")) {
                await(() -> friendRows(main).contains("Caz · online"));
            }
            bob.request("/message/send", "fp", "live-1", "chatType", "0", "targetId", "10001", "messageType", "1", "content", "hi");
            await(() -> main.findViewById(R.id.tv_msg_badge).getVisibility() == View.VISIBLE);
        } finally {
            server.store.list(server.store.table("friends").getAsJsonObject("10001"), "list").add("10002");
            server.store.list(server.store.table("friends").getAsJsonObject("10002"), "list").add("10001");
            server.store.table("friendApplies").remove("10001");
        }
        server.store.user("10001").addProperty("upFile", "false");
        server.dropLinks();
        await(() -> "false".equals(UserManager.getInstance().getUploadFilePermission()));
        server.store.user("10001").remove("upFile");
    }

    private static String friendRows(MainActivity main) {
        android.view.ViewGroup rows = main.findViewById(R.id.ll_friends);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            text.append(((android.widget.TextView) rows.getChildAt(i)).getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void aPushHandOffOpensTheChat() throws Exception {
        MainActivity main = start(null, null, new Intent().putExtra("chatType", "0").putExtra("sessionId", "10002").putExtra("chatId", "10002"));
        assertEquals(SingleChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main = start(null, null, new Intent().putExtra("chatType", "1").putExtra("sessionId", "20001").putExtra("chatId", "20001"));
        assertEquals(GroupChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
