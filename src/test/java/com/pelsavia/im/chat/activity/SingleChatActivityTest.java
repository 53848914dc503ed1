package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelsavia.im.chat.FilesFixture;
import com.pelsavia.base.http.api.UserRoleAuthorityApi;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.EventBus;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest extends FilesFixture {
    static <T extends ChatActivity<?>> T open(Class<T> type, String chatId, String name) {
        Intent intent = new Intent().putExtra("chatId", chatId).putExtra("chatName", name).putExtra("chatAvatar", "");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void say(RawLink link, String to, String text, String fp) throws Exception {
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        link.request("/message/send", "targetId", to, "chatType", "0", "messageType", "0", "content", content.toString(), "fp", fp);
    }

    static MsgBean last(ChatActivity<?> page) {
        return page.msgList.isEmpty() ? null : page.msgList.get(page.msgList.size() - 1);
    }

    static String text(MsgBean msg) {
        return msg.getContent() == null || msg.getContent().isEmpty() ? "" : com.google.gson.JsonParser.parseString(msg.getContent()).getAsJsonObject().get("content").getAsString();
    }

    @Test
    public void opensWithHistoryNameAndOnlineStateSendsAndReceivesLive() throws Exception {
        signInWithProfile();
        try (RawLink bob = new RawLink("token-bob")) {
            say(bob, "10001", "before", "s1");
            SingleChatActivity page = open(SingleChatActivity.class, "10002", "");
            await(() -> page.indexOf("s1") >= 0 && "Bobby".equals(page.nicknameTv.getText().toString()));
            await(() -> page.onlineIv.getVisibility() == View.VISIBLE);

            say(bob, "10001", "live", "s2");
            await(() -> "live".equals(text(last(page))));

            page.mBinding.chatBottomBar.getInput().setText("hello");
            page.mBinding.chatBottomBar.sendIcon.performClick();
            assertTrue(bob.next("message").getAsJsonObject().get("content").getAsString().contains("hello"));
            await(() -> "hello".equals(text(last(page))) && last(page).getSendStatus() == MsgBean.STATUS_SENT);
            bob.close();
            await(() -> page.onlineIv.getVisibility() == View.GONE);
        }
    }

    @Test
    public void theMenusCallsRingThePeerOneAfterAnother() throws Exception {
        signInWithProfile();
        try (RawLink bob = new RawLink("token-bob")) {
            SingleChatActivity page = open(SingleChatActivity.class, "10002", "");
            page.setAllMessagesSelected(true);
            JsonObject video = bob.next("phoneCall").getAsJsonObject();
            assertEquals(0, video.get("mode").getAsInt());
            bob.request("/phone/discardCall", "hash", video.get("hash").getAsString());
            page.setAllMessagesSelected(false);
            JsonObject voice = bob.next("phoneCall").getAsJsonObject();
            assertEquals(1, voice.get("mode").getAsInt());
            assertEquals("requested", voice.get("state").getAsString());
        }
    }

    @Test
    public void ownMessageIsRecalledWithinTheRuleDeletedAndForwarded() throws Exception {
        signInWithProfile();
        try (RawLink bob = new RawLink("token-bob")) {
            SingleChatActivity page = open(SingleChatActivity.class, "10002", "Bobby");
            settle();
            page.mBinding.chatBottomBar.getInput().setText("oops");
            page.mBinding.chatBottomBar.sendIcon.performClick();
            MsgBean mine = last(page);
            await(() -> mine.getSendStatus() == MsgBean.STATUS_SENT);
            bob.next("message");
            assertTrue(page.canRecallNow(mine, page.isRecallable(mine)));
            page.recallMsg(mine);
            await(() -> page.msgList.get(page.indexOf(mine.getFp())).getMessageType() == 8);
            assertEquals(8, bob.next("recall").getAsJsonObject().get("messageType").getAsInt());

            say(bob, "10001", "forward me", "f1");
            await(() -> page.indexOf("f1") >= 0);
            MsgBean theirs = page.msgList.get(page.indexOf("f1"));
            assertFalse(page.canRecallNow(theirs, page.isRecallable(theirs)));
            page.forwardMsgs(Collections.singletonList(theirs), false);
            Intent pick = shadowOf(page).getNextStartedActivity();
            assertEquals(ContactsSelectActivity.class.getName(), pick.getComponent().getClassName());
            assertEquals(Collections.singletonList("f1"), pick.getStringArrayListExtra("msgFpList"));

            page.showDeleteConfirm(false, theirs, null);
            ShadowDialog.getLatestDialog().findViewById(com.pelsavia.im.chat.R.id.tv_confirm).performClick();
            await(() -> page.indexOf("f1") < 0);
            assertTrue(server.store.table("deleted").toString().contains(theirs.getsMsgId()));
        }
    }

    @Test
    public void aStrangerCanBeAskedToBeFriends() throws Exception {
        signIn("token-bob");
        await(() -> events.contains("connected"));
        SingleChatActivity page = open(SingleChatActivity.class, "10003", "Caz");
        await(() -> page.mBinding.tvApplyFriend.getVisibility() == View.VISIBLE);
        page.mBinding.tvApplyFriend.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.pelsavia.im.chat.R.id.tv_confirm).performClick();
        await(() -> "Friend request sent".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.table("friendApplies").get("10003").toString().contains("10002"));
    }

    @Test
    public void theScheduledDeleteButtonFollowsTheRoleSwitch() throws Exception {
        signIn();
        SingleChatActivity page = open(SingleChatActivity.class, "10002", "Bobby");
        assertEquals(View.VISIBLE, page.scheduleDeleteBtn.getVisibility());
        UserRoleAuthorityApi.UserRoleAuthorityBean rights = new UserRoleAuthorityApi.UserRoleAuthorityBean();
        rights.chatUpFile = new UserRoleAuthorityApi.ConfigItem();
        rights.chatUpFile.configValue = "false";
        UserManager.getInstance().saveRoleAuthority(rights);
        EventBus.getInstance().with("updateChatUpFile").setValue("");
        assertEquals(View.GONE, page.scheduleDeleteBtn.getVisibility());
        UserManager.getInstance().saveRoleAuthority(new UserRoleAuthorityApi.UserRoleAuthorityBean());
    }
}
