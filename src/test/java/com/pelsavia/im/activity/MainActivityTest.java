/*
 * Tests the main screen end to end. Each test signs in through the launcher, builds MainActivity
 * from the intent the launcher started, and then drives the server. It does this through RawLink
 * connections signed in as other accounts, or as the same account elsewhere, to push messages,
 * reads, friend changes and notices. It then checks tabs, badges, rows and started activities.
 * State is shared through singletons such as UserManager, AppSession, ConversationManager and
 * AppConfig, and through the server's store; several tests put changed store values back at their
 * end. The static start helpers are also used by MainRulesTest and StartRun.
 */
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
import com.pelsavia.im.chat.activity.ChatActivity;
import com.pelsavia.im.chat.activity.FileHelperChatActivity;
import com.pelsavia.im.chat.activity.GroupChatActivity;
import com.pelsavia.im.chat.activity.SingleChatActivity;
import com.pelsavia.im.chat.activity.SystemNoticeDetailActivity;
import com.pelsavia.im.chat.activity.SystemNoticeListActivity;
import com.pelsavia.im.chat.databinding.ActivityChatBinding;
import com.pelsavia.im.mine.activity.OriginPwdActivity;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.fragment.FriendFragment;
import com.pelsavia.imsdk.netty.model.MsgBean;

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
        // An empty Intent adds no push hand-off extras, so the main screen opens without starting
        // a chat.
        return start(account, password, new Intent());
    }

    static MainActivity start(String account, String password, Intent extras) throws InterruptedException {
        // Dialogs from earlier starts are dismissed first, so popup() only finds those this start
        // shows; aWeakPasswordLeadsToChangingItForcedOrNot relies on this across its three starts.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        // The launcher's intent carries its extras (such as the password) into the main screen,
        // and setup runs it through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch(account, password, extras)).setup().get();
        settle();
        settle();
        return main;
    }

    @Test
    public void opensOnTheConversationTabWithTheUsersName() throws Exception {
        MainActivity main = start(null, null);
        // Index 0 is the conversation tab, as the order check in MainRulesTest confirms.
        assertEquals(0, main.currentTab);
        assertTrue(main.fragments.get(0).isAdded() && !main.fragments.get(0).isHidden());
        assertEquals("Ally", text(main, R.id.tv_user_name));
        assertEquals("10001", AppSession.getInstance().getConfig().userUid);

        // A recent chat's row opens that chat.
        try (RawLink bob = new RawLink("token-bob")) {
            // chatType "0" is a one-to-one chat, so account 10002 sending to 10001 makes a row for
            // 10002 appear in the conversation list.
            bob.request("/message/send", "fp", "row-1", "chatType", "0", "targetId", "10001", "messageType", "1", "content", "hi");
        }
        android.view.ViewGroup rows = main.findViewById(R.id.ll_conversations);
        // Rows are TextViews starting with the peer's display name; the wait covers the message
        // arriving over the live link.
        await(() -> rows.getChildCount() > 0 && ((android.widget.TextView) rows.getChildAt(0)).getText().toString().startsWith("Bobby"));
        rows.getChildAt(0).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        // For a one-to-one chat the chatId extra is the peer's UID.
        assertEquals("10002", chat.getStringExtra("chatId"));
    }

    @Test
    public void tabsSwitchAndTheMessageTabRefreshesItsUnreadCount() throws Exception {
        MainActivity main = start(null, null);
        // One link sends as 10002; the other signs in as 10001 on a second connection and marks
        // that chat read there, as if on another device.
        try (RawLink bob = new RawLink("token-bob"); RawLink aliceElsewhere = new RawLink("token-alice")) {
            bob.request("/message/send", "fp", "tab-1", "chatType", "0", "targetId", "10001", "messageType", "1", "content", "hi");
            // Waiting for the badge first keeps the read request from overtaking the message it
            // should clear.
            await(() -> main.findViewById(R.id.tv_msg_badge).getVisibility() == View.VISIBLE);
            aliceElsewhere.request("/message/read", "chatId", "10002");
        }
        main.findViewById(R.id.rb_contact).performClick();
        // Idling the main looper lets the fragment switch commit before its hidden state is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, main.currentTab);
        assertTrue(main.fragments.get(0).isHidden());
        main.findViewById(R.id.rb_msg).performClick();
        assertEquals(0, main.currentTab);
        // Switching back to the tab leaves the count as it was; only the second tap below, on the
        // tab already shown, brings it to zero with the read made on the other connection.
        assertTrue(ConversationManager.getInstance().getConversation("10002").unreadCount > 0);
        main.findViewById(R.id.rb_msg).performClick();
        await(() -> ConversationManager.getInstance().getConversation("10002").unreadCount == 0);

        main.findViewById(R.id.rb_discovery).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, main.currentTab);
        // Three rows match the three discovery entries in the store; MainRulesTest removes these
        // entries (d1, d2, d3) one by one.
        assertEquals(3, ((android.view.ViewGroup) main.findViewById(R.id.ll_discoveries)).getChildCount());
    }

    @Test
    public void eachStartUpSyncStoresWhatTheServerHolds() throws Exception {
        // The profile and side tables are edited before the start so the start-up sync has values
        // to copy; the last lines of the test undo these edits.
        JsonObject alice = server.store.user("10001");
        // A voice-notice value of 0 is expected to come out as false both in UserManager and in
        // the session config.
        alice.addProperty("isVoiceNotice", 0);
        alice.addProperty("roleId", "1");
        alice.addProperty("showDeleteHistory", "false");
        JsonObject apply = new JsonObject();
        apply.addProperty("fromUid", "10003");
        apply.addProperty("time", System.currentTimeMillis());
        server.store.list(server.store.table("friendApplies"), "10001").add(apply);
        try (RawLink aliceElsewhere = new RawLink("token-alice")) {
            // Uploaded from a second connection of the same account, so only the start-up sync can
            // bring language "fr" for dialog 20001 onto this device.
            aliceElsewhere.request("/translate/config/upload", "dialogId", "20001", "channel", "c1", "targetLang", "fr", "translateSwitch", "1");
        }
        // Cleared so the check below proves the start-up sync set it again.
        AppConfig.fileHelperShown = false;
        MainActivity main = start(null, null);
        // The role name is filled in asynchronously from roleId "1", so the test waits for it
        // before the other checks.
        await(() -> "Admin".equals(AppSession.getInstance().getConfig().roleName));
        assertEquals("Ally", UserManager.getInstance().getUserInfo().getNickname());
        assertFalse(UserManager.getInstance().isVoiceNotice("10001"));
        assertFalse(AppSession.getInstance().getConfig().voiceNotice);
        assertTrue(AppConfig.fileHelperSwitch && AppConfig.fileHelperShown);
        assertEquals("false", UserManager.getInstance().getShowDeleteHistory());
        assertEquals("fr", TranslateManager.getInstance().getChatTranslateSetting("10001", "20001").getTranslateLanguageCode());
        assertNotNull(PreferenceStore.getPreferences().getString("TranslateDefaultConfig_10001", null));
        int applies = ((FriendFragment) main.fragments.get(1)).applyCount;
        // At least one, for the apply added above; other applies already in the store may add to
        // it.
        assertTrue(applies >= 1);
        // The contact badge shows the fragment's apply count as a plain number.
        assertEquals(String.valueOf(applies), text(main, R.id.tv_contact_badge));
        assertNotNull(UserManager.getInstance().getGroupActiveConfig());
        // Undo the profile and apply edits so later tests start from the store's usual data.
        alice.remove("isVoiceNotice");
        alice.remove("roleId");
        alice.remove("showDeleteHistory");
        server.store.table("friendApplies").remove("10001");
    }

    @Test
    public void aWeakPasswordLeadsToChangingItForcedOrNot() throws Exception {
        // The first start as 10002 shows the weak-password popup with its cancel button visible,
        // so changing the password is optional.
        MainActivity main = start("bob", "123456");
        assertEquals(View.VISIBLE, popup("Weak password").findViewById(com.pelsavia.base.R.id.tv_cancel).getVisibility());
        // With forcePwdReset on the server, the same popup hides cancel, and confirm opens the
        // original-password screen with the unBack extra set.
        server.store.user("10002").addProperty("forcePwdReset", true);
        main = start("bob", "123456");
        android.app.Dialog weak = popup("Weak password");
        assertEquals(View.GONE, weak.findViewById(com.pelsavia.base.R.id.tv_cancel).getVisibility());
        weak.findViewById(com.pelsavia.base.R.id.tv_confirm).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OriginPwdActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("unBack", false));
        server.store.user("10002").remove("forcePwdReset");
        // A start as the settings' account, after the flag is removed, shows no weak-password
        // popup.
        start(null, null);
        assertNull(popup("Weak password"));
    }

    @Test
    public void aNewerAppIsOffered() throws Exception {
        // A version name newer than the app's makes the start offer an update; the finally block
        // puts "1.0" back.
        server.store.table("appVersion").addProperty("versionName", "2.0");
        try {
            MainActivity main = start("bob", "123456");
            // Even for 10002, whose password drew the weak-password popup in the previous test,
            // that popup is absent while the update is offered.
            assertNull(popup("Weak password"));
            popup("New version 2.0").findViewById(com.pelsavia.base.R.id.tv_confirm).performClick();
            Intent download = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            // The view intent's URL is actually fetched and must answer 200, so the offered link
            // points at something the server serves.
            assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(download.getDataString()).openConnection()).getResponseCode());
        } finally {
            server.store.table("appVersion").addProperty("versionName", "1.0");
        }
    }

    @Test
    public void liveEventsReachTheTabsAndAReconnectResyncs() throws Exception {
        MainActivity main = start(null, null);
        // The contact tab is shown so friend-row and badge changes land on a visible fragment.
        main.findViewById(R.id.rb_contact).performClick();
        try (RawLink bob = new RawLink("token-bob")) {
            // When 10002 deletes the friendship, 10001's local friend record for 10002 must
            // disappear through a live event.
            bob.request("/friend/delete", "friendUid", "10001");
            await(() -> ContactDaoManager.getInstance().getFriend("10001", "10002") == null);
            bob.request("/contact/friend/apply", "friendUserUid", "10001");
            await(() -> main.findViewById(R.id.tv_contact_badge).getVisibility() == View.VISIBLE);
            // Opening a link as 10003 brings that account online, which must show in its friend
            // row as "· online".
            try (RawLink carol = new RawLink("token-carol")) {
                await(() -> friendRows(main).contains("Caz · online"));
            }
            bob.request("/message/send", "fp", "live-1", "chatType", "0", "targetId", "10001", "messageType", "1", "content", "hi");
            await(() -> main.findViewById(R.id.tv_msg_badge).getVisibility() == View.VISIBLE);
        } finally {
            // Restore both sides of the friendship and drop the applies, since the delete and the
            // request changed the store.
            server.store.list(server.store.table("friends").getAsJsonObject("10001"), "list").add("10002");
            server.store.list(server.store.table("friends").getAsJsonObject("10002"), "list").add("10001");
            server.store.table("friendApplies").remove("10001");
        }
        server.store.user("10001").addProperty("upFile", "false");
        // Cutting every live link means the new upFile value can only arrive if the app resyncs
        // after reconnecting.
        server.dropLinks();
        await(() -> "false".equals(UserManager.getInstance().getUploadFilePermission()));
        server.store.user("10001").remove("upFile");
    }

    @Test
    public void theChatsBadgeCountsUnreadAtStartDropsOnReadingAndRisesOnANewMessage() throws Exception {
        try (RawLink carol = new RawLink("token-carol"); RawLink bob = new RawLink("token-bob")) {
            // Sent before the start, so 10003's message is already unread when the main screen
            // first counts.
            carol.request("/message/send", "fp", "badge-1", "chatType", "0", "targetId", "10001", "messageType", "1", "content", "hi");
            MainActivity main = start(null, null);
            await(() -> badge(main) > 0 && main.getString(R.string.unread_total, badge(main)).equals(text(main, R.id.tv_unread)));
            // read is the unread total outside 10003's chat; for example, a badge of 3 with 2
            // unread from 10003 gives 1, which should be left after that chat is opened.
            int read = badge(main) - ConversationManager.getInstance().getConversation("10003").unreadCount;
            open(main, row(main, R.id.ll_conversations, "Caz"));
            await(() -> badge(main) == read && main.getString(R.string.unread_total, read).equals(text(main, R.id.tv_unread)));
            bob.request("/message/send", "fp", "badge-2", "chatType", "0", "targetId", "10001", "messageType", "1", "content", "hi");
            // One more message, from 10002, must raise the total by exactly one.
            await(() -> badge(main) == read + 1);
        }
    }

    @Test
    public void theFileHelperRowOpensTheFileHelperChat() throws Exception {
        // Cleared so the row can only become visible once the start-up sync turns the file helper
        // back on.
        AppConfig.fileHelperShown = false;
        MainActivity main = start(null, null);
        View row = main.findViewById(R.id.tv_file_helper);
        await(() -> row.getVisibility() == View.VISIBLE);
        FileHelperChatActivity chat = (FileHelperChatActivity) open(main, row);
        // The file-helper chat uses the user's own UID as its chatId.
        assertEquals("10001", chat.getIntent().getStringExtra("chatId"));
        send(chat, "note to self");
        try (RawLink me = new RawLink("token-alice")) {
            // Clearing the self chat on the server keeps these notes out of later tests.
            me.request("/message/clear", "chatId", "10001", "chatType", "0");
        }
    }

    @Test
    public void aFriendRowOpensTheChatWithThem() throws Exception {
        MainActivity main = start(null, null);
        main.findViewById(R.id.rb_contact).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SingleChatActivity chat = (SingleChatActivity) open(main, row(main, R.id.ll_friends, "Caz"));
        assertEquals("10003", chat.getIntent().getStringExtra("chatId"));
        try (RawLink carol = new RawLink("token-carol")) {
            send(chat, "first");
            // next("message") takes the next message event on 10003's link, which must carry the
            // text just sent.
            assertTrue(carol.next("message").toString().contains("first"));
        }
    }

    @Test
    public void theSystemNoticesRowOpensTheNoticeList() throws Exception {
        try (RawLink operator = new RawLink("token-bob")) {
            // A notice published to 10001 before the start gives the system-notice row and its
            // list an entry.
            operator.request("/system/notice/publish", "to", "10001", "title", "Row", "notice", "Seen from the row.", "images", "");
        }
        MainActivity main = start(null, null);
        SystemNoticeListActivity list = (SystemNoticeListActivity) open(main, row(main, R.id.ll_conversations, "System notices"));
        // Wait until the recycler has bound one child per loaded message, so the last child exists
        // before it is tapped.
        await(() -> list.messages.size() > 0 && list.mBinding.rv.getChildCount() == list.messages.size());
        list.mBinding.rv.getChildAt(list.messages.size() - 1).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SystemNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the notice body through the content extra.
        assertEquals("Seen from the row.", detail.getStringExtra("content"));
    }

    /** The row of the list whose text starts with name. */
    private static android.widget.TextView row(MainActivity main, int list, String name) throws InterruptedException {
        android.view.ViewGroup rows = main.findViewById(list);
        // A one-element array lets the lambda store its result; because later matches overwrite
        // earlier ones, the last row starting with name wins.
        android.widget.TextView[] found = new android.widget.TextView[1];
        await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                android.widget.TextView row = (android.widget.TextView) rows.getChildAt(i);
                found[0] = row.getText().toString().startsWith(name) ? row : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the row and opens the screen it starts. */
    private static android.app.Activity open(MainActivity main, View row) throws ClassNotFoundException {
        // The click is only recorded by the shadow. The activity is then built from that same
        // intent, so the new screen gets the row's extras; asSubclass throws ClassCastException if
        // the target is not an Activity.
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
    }

    /** Types text into the chat, sends it and waits until the server has it. */
    private static void send(ChatActivity<ActivityChatBinding> chat, String text) throws InterruptedException {
        chat.mBinding.chatBottomBar.getInput().setText(text);
        chat.mBinding.chatBottomBar.sendIcon.performClick();
        // Waits for the newest entry in msgList, the one just sent, to reach STATUS_SENT.
        await(() -> chat.msgList.get(chat.msgList.size() - 1).getSendStatus() == MsgBean.STATUS_SENT);
    }

    private static int badge(MainActivity main) {
        android.widget.TextView badge = main.findViewById(R.id.tv_msg_badge);
        // A hidden badge counts as 0; a visible one is parsed as an integer, so non-numeric text
        // would throw NumberFormatException.
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
    }

    private static String friendRows(MainActivity main) {
        android.view.ViewGroup rows = main.findViewById(R.id.ll_friends);
        StringBuilder text = new StringBuilder();
        // Rows are joined one per line so contains can match any row's text.
        for (int i = 0; i < rows.getChildCount(); i++) {
            text.append(((android.widget.TextView) rows.getChildAt(i)).getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void aPushHandOffOpensTheChat() throws Exception {
        // Push extras with chatType "0" and a UID open a one-to-one chat, while chatType "1" with
        // a group id opens a group chat.
        MainActivity main = start(null, null, new Intent().putExtra("chatType", "0").putExtra("sessionId", "10002").putExtra("chatId", "10002"));
        assertEquals(SingleChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main = start(null, null, new Intent().putExtra("chatType", "1").putExtra("sessionId", "20001").putExtra("chatId", "20001"));
        assertEquals(GroupChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
