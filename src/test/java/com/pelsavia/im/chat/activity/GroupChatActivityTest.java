/*
 * Tests GroupChatActivity through a series of cases: history and a title with the member count,
 * live messages and renames, mentions, the group notice bar, and pinned messages with their own
 * screen. Further cases cover read marks, paging of older history, mute notices by role and time
 * left, an admin's avatar actions, group calls and the call panel, clearing history through the
 * settings result, recall rights, and the pinned bar's dots. Other users act through RawLink
 * sessions on the server, and the page is awaited until it shows their effects. setUp signs in
 * before each test, so open always runs signed in.
 */
package com.pelsavia.im.chat.activity;

import static com.pelsavia.im.chat.activity.SingleChatActivityTest.items;
import static com.pelsavia.im.chat.activity.SingleChatActivityTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.io.IOException;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppSession;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest extends GroupFixture {
    @Before
    public void setUp() throws Exception {
        signInAsAlice();
    }

    /** The chat as GroupProfileActivity starts it. */
    static GroupChatActivity open(String groupId) throws Exception {
        // startGroupChat is run from a plain host activity, and the chat is built from the intent
        // it started; the title passed is "G" + groupId.
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GroupChatActivity.startGroupChat(caller, groupId, "G" + groupId, "");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        // groupEntity is filled after setup, and most assertions depend on it.
        await(() -> chat.groupEntity != null);
        return chat;
    }

    static JsonObject send(RawLink link, String groupId, String text) throws IOException {
        // A fresh random fp per call lets one user send the same text many times. chatType 1 sends
        // to the group, and the returned object is the stored message, whose fp and sMsgId later
        // tests read.
        return link.request("/message/send", "targetId", groupId, "chatType", "1", "fp", UUID.randomUUID().toString(),
                "content", "{\"content\":\"" + text + "\"}").getAsJsonObject();
    }

    static String bar(GroupChatActivity chat) {
        // Returns "" while the private-chat tip is hidden, so an unrestricted input compares equal
        // to the empty string.
        TextView tip = chat.mBinding.chatBottomBar.findViewById(R.id.tv_private_chat);
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
    }

    static void clickInDialog(int id) throws Exception {
        // A dialog may open only after an asynchronous step, so this waits until the latest dialog
        // holds the id before clicking it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * A message that 10002 sends before the chat opens is loaded as history. The title "G<id>(3)"
     * counts the three members, and a rename by 10002 changes it live.
     */
    @Test
    public void opensWithHistoryAndTitleWithMemberCount() throws Exception {
        String g = newGroup(ME, new String[] {"10002"}, "10003");
        try (RawLink bob = new RawLink("token-bob")) {
            send(bob, g, "before you came");
        }
        GroupChatActivity chat = open(g);
        await(() -> chat.msgList.size() == 1);
        assertEquals("10002", chat.msgList.get(0).getFromRealUid());
        assertEquals("G" + g + "(3)", chat.nicknameTv.getText().toString());
        try (RawLink bob = new RawLink("token-bob")) {
            bob.request("/group/update", "groupId", g, "name", "Renamed");
            await(() -> chat.nicknameTv.getText().toString().equals("Renamed(3)"));
        }
        // The header's right action opens GroupChatSettingActivity.
        chat.onHeaderRightAction();
        assertEquals(GroupChatSettingActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Typing "@" opens the member picker. After row 1 is picked and "hi" typed, the stored message
     * holds the text and the uid 10002 but never "@@".
     */
    @Test
    public void sendsTextWithAMentionPickedFromTheMembers() throws Exception {
        String g = newGroup("10002", new String[0], ME);
        GroupChatActivity chat = open(g);
        chat.mBinding.chatBottomBar.getInput().append("@");
        await(() -> chat.atPickerPopup != null && ShadowDialog.getLatestDialog() != null);
        android.view.ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.rv_at_members);
        await(() -> rows.getChildCount() == 3);
        rows.getChildAt(1).performClick();
        chat.mBinding.chatBottomBar.getInput().append("hi");
        chat.mBinding.chatBottomBar.findViewById(R.id.bottom_send_iv).performClick();
        // The stored message is found by its targetId among all server messages, since the page
        // makes its fp.
        await(() -> server.store.table("messages").entrySet().stream().anyMatch(e ->
                g.equals(e.getValue().getAsJsonObject().get("targetId").getAsString())));
        String content = server.store.table("messages").entrySet().stream().filter(e ->
                g.equals(e.getValue().getAsJsonObject().get("targetId").getAsString())).findFirst().get().getValue()
                .getAsJsonObject().get("content").getAsString();
        assertTrue(content, content.contains("hi") && content.contains("10002") && !content.contains("@@"));
    }

    /**
     * A message that 10002 sends after the page is open arrives without a reload.
     */
    @Test
    public void receivesAMembersMessageLive() throws Exception {
        String g = newGroup(ME, new String[0], "10002");
        GroupChatActivity chat = open(g);
        try (RawLink bob = new RawLink("token-bob")) {
            send(bob, g, "live");
        }
        await(() -> chat.msgList.size() == 1 && chat.msgList.get(0).getContent().contains("live"));
    }

    /**
     * A notice published by 10002 with top set shows in the bar. Closing hides it at once, and
     * afterwards both the local notice's readStatus and the server's readBy list record the
     * signed-in user.
     */
    @Test
    public void theNoticeBarShowsTheNoticeAndClosingMarksItRead() throws Exception {
        String g = newGroup("10002", new String[0], ME);
        String noticeId;
        try (RawLink bob = new RawLink("token-bob")) {
            // The reply to publish is the new notice id, used later to look the notice up in
            // groupNotices.
            noticeId = bob.request("/group/notice/publish", "groupId", g, "content", "Read the rules", "top", "true").getAsString();
        }
        GroupChatActivity chat = open(g);
        await(() -> chat.mBinding.areaGroupNotice.getVisibility() == View.VISIBLE);
        assertEquals("Read the rules", chat.mBinding.tvGroupNotice.getText().toString());
        chat.mBinding.btGroupNoticeClose.performClick();
        assertEquals(View.GONE, chat.mBinding.areaGroupNotice.getVisibility());
        await(() -> chat.groupEntity.getGroupNotice().readStatus == 1);
        assertTrue(((JsonObject) server.store.table("groupNotices").get(noticeId)).getAsJsonArray("readBy").contains(new JsonPrimitive(ME)));
    }

    /**
     * A pin set on the server shows the pinned bar. Its icon opens GroupUpTopActivity, and tapping
     * the pin there starts GroupChatActivity with positionMsgFp set to that message's fp.
     */
    @Test
    public void thePinnedBarListsPinsAndItsScreenOpensTheChatAtOne() throws Exception {
        String g = newGroup(ME, new String[0], "10002");
        String fp;
        try (RawLink bob = new RawLink("token-bob")) {
            JsonObject msg = send(bob, g, "pin me");
            fp = msg.get("fp").getAsString();
            try (RawLink alice = new RawLink("token-alice")) {
                // msgStatus 1 sets the pin, and the server refers to the message by sMsgId, not by
                // fp.
                alice.request("/group/upTop/set", "groupId", g, "smsgId", msg.get("sMsgId").getAsString(), "msgStatus", "1");
            }
        }
        GroupChatActivity chat = open(g);
        await(() -> chat.mBinding.groupUpTopView.getVisibility() == View.VISIBLE && chat.msgList.size() == 1);
        chat.mBinding.groupUpTopView.findViewById(R.id.iv_up_top).performClick();
        Intent list = shadowOf(chat).getNextStartedActivity();
        GroupUpTopActivity pins = Robolectric.buildActivity(GroupUpTopActivity.class, list).setup().get();
        await(() -> pins.topMessages.size() == 1 && pins.mBinding.chatRv.getChildCount() == 1);
        pins.mBinding.chatRv.getChildAt(0).performClick();
        Intent located = shadowOf(pins).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), located.getComponent().getClassName());
        assertEquals(fp, located.getStringExtra("positionMsgFp"));
    }

    /**
     * The own message reaches STATUS_SENT, then STATUS_READ once 10002 reads the chat, with the
     * status mark a BitmapDrawable. After 10003 reads too, the mark becomes the
     * ic_check_box_checked resource.
     */
    @Test
    public void ownRowShowsHowManyMembersReadItUntilAllHave() throws Exception {
        String g = newGroup(ME, new String[0], "10002", "10003");
        GroupChatActivity chat = open(g);
        chat.mBinding.chatBottomBar.getInput().setText("read by some");
        chat.mBinding.chatBottomBar.sendIcon.performClick();
        MsgBean mine = SingleChatActivityTest.last(chat);
        await(() -> mine.getSendStatus() == MsgBean.STATUS_SENT);
        // The mark's view is kept, so later checks follow the same ImageView as its drawable
        // changes.
        android.widget.ImageView mark = SingleChatActivityTest.row(chat, mine.getFp()).findViewById(R.id.item_message_text_status_iv);
        try (RawLink bob = new RawLink("token-bob"); RawLink carol = new RawLink("token-carol")) {
            bob.request("/message/read", "chatId", g);
            await(() -> SingleChatActivityTest.last(chat).getSendStatus() == MsgBean.STATUS_READ && mark.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
            carol.request("/message/read", "chatId", g);
        }
        await(() -> shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_box_checked);
    }

    /**
     * The message menu's "Pin message" offers "Pin for everyone" and "Pin for me"; on a pinned
     * message the same entry leads to a confirm that unpins. The bar follows each change live,
     * including an unpin made from the status icon of a row in GroupUpTopActivity.
     */
    @Test
    public void theMenuPinsForEveryoneOrForMeAndThePinnedBarFollowsLive() throws Exception {
        String g = newGroup(ME, new String[0], "10002");
        String fp;
        try (RawLink bob = new RawLink("token-bob")) {
            fp = send(bob, g, "pin me").get("fp").getAsString();
        }
        GroupChatActivity chat = open(g);
        await(() -> chat.indexOf(fp) >= 0);
        View bar = chat.mBinding.groupUpTopView;
        pin(chat, fp, "Pin for everyone");
        await(() -> bar.getVisibility() == View.VISIBLE);
        menu(chat, fp).get("Pin message").performClick();
        clickInDialog(R.id.tv_confirm);
        await(() -> bar.getVisibility() == View.GONE);
        pin(chat, fp, "Pin for me");
        await(() -> bar.getVisibility() == View.VISIBLE);

        bar.findViewById(R.id.iv_up_top).performClick();
        GroupUpTopActivity pins = Robolectric.buildActivity(GroupUpTopActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        await(() -> pins.mBinding.chatRv.getChildCount() == 1);
        pins.mBinding.chatRv.getChildAt(0).findViewById(R.id.item_message_text_status_iv).performClick();
        clickInDialog(R.id.tv_confirm);
        await(() -> bar.getVisibility() == View.GONE);
    }

    /**
     * Opens the message's menu, waits until the next menu lists the wanted choice, and taps it.
     */
    private static void pin(GroupChatActivity chat, String fp, String how) throws Exception {
        menu(chat, fp).get("Pin message").performClick();
        await(() -> items().containsKey(how));
        items().get(how).performClick();
    }

    /**
     * 21 messages load as 20 at first. A pull shows the PullLoadHeader at once; the last message
     * then arrives (20 + 1 = 21) and the header hides. A further pull at the start of history
     * leaves the header hidden.
     */
    @Test
    public void pullingShowsTheHeaderWhileOlderHistoryLoadsAndEndsAtItsStart() throws Exception {
        String g = newGroup(ME, new String[0], "10002");
        try (RawLink bob = new RawLink("token-bob")) {
            for (int i = 0; i < 21; i++) {
                send(bob, g, "m" + i);
            }
        }
        GroupChatActivity chat = open(g);
        await(() -> chat.msgList.size() == 20);
        // The header is the refresh layout's first child.
        View header = chat.mBinding.chatRefresh.getChildAt(0);
        assertTrue(header instanceof com.pelsavia.im.chat.view.refresh.PullLoadHeader);
        chat.mBinding.chatRefresh.autoRefresh();
        assertEquals(View.VISIBLE, header.getVisibility());
        await(() -> chat.msgList.size() == 21 && header.getVisibility() == View.GONE);
        chat.mBinding.chatRefresh.autoRefresh();
        assertEquals(View.GONE, header.getVisibility());
    }

    /**
     * 10002 quits the group after sending, so its avatar on that message starts nothing.
     */
    @Test
    public void aFormerMembersAvatarOpensNoDetail() throws Exception {
        String g = newGroup(ME, new String[0], "10002");
        String fp;
        try (RawLink bob = new RawLink("token-bob")) {
            fp = send(bob, g, "bye").get("fp").getAsString();
            bob.request("/group/quit", "groupId", g);
        }
        GroupChatActivity chat = open(g);
        await(() -> chat.indexOf(fp) >= 0);
        SingleChatActivityTest.row(chat, fp).findViewById(R.id.item_message_text_avatar).performClick();
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
    }

    /**
     * Settings made by 10002 reach the page live. allShut on shows the mute-all notice; with
     * allShut off again, a mute of the signed-in user with duration -1 shows the permanent
     * single-mute notice.
     */
    @Test
    public void muteAllAndAMembersMuteDisableTheInputWithTheirNotice() throws Exception {
        String g = newGroup("10002", new String[0], ME);
        GroupChatActivity chat = open(g);
        try (RawLink bob = new RawLink("token-bob")) {
            bob.request("/group/setting", "groupId", g, "name", "allShut", "value", "true");
            await(() -> bar(chat).equals(RuntimeEnvironment.getApplication().getString(R.string.chat_group_estoppel)));
            bob.request("/group/setting", "groupId", g, "name", "allShut", "value", "false");
            bob.request("/group/forbid", "groupId", g, "status", "1", "duration", "-1", "userUids", "[\"" + ME + "\"]");
            await(() -> bar(chat).equals(RuntimeEnvironment.getApplication().getString(R.string.chat_group_estoppel_single_forever)));
        }
    }

    /**
     * A long press on a member's avatar offers three actions; confirming the second stores -1
     * under forbid for 10002 on the server.
     */
    @Test
    public void anAdminsLongPressOnAnAvatarMutesThatMember() throws Exception {
        String g = newGroup(ME, new String[0], "10002");
        try (RawLink bob = new RawLink("token-bob")) {
            send(bob, g, "noise");
        }
        GroupChatActivity chat = open(g);
        boolean[] loaded = {false};
        // The long press is made only after the member list has loaded through the session and the
        // message is shown.
        AppSession.getInstance().getGroupMembers(g, new unnamed.GroupMembersCallback() {
            @Override
            public void onSuccess(java.util.List<com.pelsavia.imsdk.netty.model.GroupMember> members) {
                loaded[0] = true;
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        await(() -> loaded[0] && chat.msgList.size() == 1);
        MsgBean msg = chat.msgList.get(0);
        chat.onAvatarLongPress(chat.nicknameTv, msg);
        android.view.ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.rv_actions);
        await(() -> actions.getChildCount() == 3);
        actions.getChildAt(1).performClick();
        clickInDialog(com.pelsavia.base.R.id.tv_confirm);
        await(() -> group(g).has("forbid") && group(g).getAsJsonObject("forbid").has("10002"));
        assertEquals(-1, group(g).getAsJsonObject("forbid").get("10002").getAsLong());
    }

    @Test
    public void aGroupCallStartedFromTheMenuEndsAndAnotherStartsAndTheMembersPanelFollowsWhoIsIn() throws Exception {
        // A UserInfo holding only the uid ME is saved while the group is created and the page
        // opened, and then the earlier info is put back.
        com.pelsavia.base.http.api.UserInfoApi.UserInfo me = new com.pelsavia.base.http.api.UserInfoApi.UserInfo();
        me.userUid = ME;
        com.pelsavia.base.http.api.UserInfoApi.UserInfo before = unnamed.UserManager.getInstance().getUserInfo();
        unnamed.UserManager.getInstance().saveUserInfo(me);
        String g = newGroup("10002", new String[0], ME, "10003");
        GroupChatActivity chat = open(g);
        unnamed.UserManager.getInstance().saveUserInfo(before);
        // Two rounds, each the same. It picks one of the two listed members and starts the call.
        // It checks that the server holds one active call (status 1) for the chat, with mode 0 and
        // one invitee, then discards it and waits until no call runs. The second round shows a new
        // call can start after one ends.
        for (int round = 0; round < 2; round++) {
            chat.onCallMenuClick(true);
            com.pelsavia.imsdk.contact.activity.ContactRemoveActivity invite = Robolectric.buildActivity(
                    com.pelsavia.imsdk.contact.activity.ContactRemoveActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
            await(() -> invite.mBinding.memberRv.getChildCount() == 2);
            invite.mBinding.memberRv.getChildAt(0).performClick();
            invite.mTvRightSubTitle.performClick();
            await(invite::isFinishing);
            assertTrue(unnamed.CallManager.getInstance().isCalling());
            JsonObject call = server.store.table("groupCalls").entrySet().stream().map(e -> e.getValue().getAsJsonObject())
                    .filter(c -> g.equals(c.get("chatId").getAsString()) && c.get("status").getAsInt() == 1).findFirst().get();
            assertEquals(0, call.get("mode").getAsInt());
            assertEquals(1, call.getAsJsonArray("invitedDTOs").size());
            // The call is ended through the app's HTTP helper, using the hash from the server's
            // record.
            com.pelsavia.call.http.HttpHelper.INSTANCE.discardGroupCall(com.hjq.http.lifecycle.ApplicationLifecycle.getInstance(), call.get("hash").getAsString(), "");
            await(() -> !unnamed.CallManager.getInstance().isCalling());
        }

        // A call a member starts shows at once to those in the chat; who joins and leaves shows, and it goes when it ends.
        String other = newGroup("10002", new String[0], ME, "10003");
        GroupChatActivity member = open(other);
        try (RawLink bob = new RawLink("token-bob"); RawLink carol = new RawLink("token-carol")) {
            // 10002 starts a call with an empty invite list, and the panel header counts the
            // people in it. It reads 1, then 2 after 10003 joins, then 1 after 10002 leaves; the
            // panel goes when 10003 leaves too.
            String hash = bob.request("/phone/group/request", "chatId", other, "mode", "0", "to_id", "[]").getAsJsonObject().get("hash").getAsString();
            await(() -> member.mBinding.areaCallPanel.getVisibility() == View.VISIBLE);
            TextView header = member.mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.tv_call_header_content);
            assertEquals("1 people in a video call", header.getText().toString());
            carol.request("/phone/group/join", "hash", hash);
            await(() -> header.getText().toString().equals("2 people in a video call"));
            bob.request("/phone/group/discard", "hash", hash);
            await(() -> header.getText().toString().equals("1 people in a video call"));
            carol.request("/phone/group/discard", "hash", hash);
            await(() -> member.mBinding.areaCallPanel.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * The history is cleared through the session directly. The settings page's result with
     * isClearHistory true is what makes the open chat empty its list.
     */
    @Test
    public void clearingTheHistoryInTheSettingsEmptiesTheChat() throws Exception {
        String g = newGroup(ME, new String[0], "10002");
        try (RawLink bob = new RawLink("token-bob")) {
            send(bob, g, "old news");
        }
        GroupChatActivity chat = open(g);
        await(() -> chat.msgList.size() == 1);
        chat.onHeaderRightAction();
        Intent settings = shadowOf(chat).getNextStartedActivity();
        boolean[] cleared = {false};
        AppSession.getInstance().clearChatHistory(g, 1, ok -> cleared[0] = ok);
        await(() -> cleared[0]);
        // receiveResult answers the very intent the header action started.
        shadowOf(chat).receiveResult(settings, android.app.Activity.RESULT_OK, new Intent().putExtra("isClearHistory", true));
        await(chat.msgList::isEmpty);
    }

    /**
     * updateInputEstoppel is called directly, and each call's outcome is read from the tip bar.
     */
    @Test
    public void muteStatesFollowTheRoleAndTheTimeLeft() throws Exception {
        GroupChatActivity chat = open(newGroup(ME, new String[0], "10002"));
        settle(); // the screen's own mute query answered first
        android.content.Context c = RuntimeEnvironment.getApplication();
        // With the role the page opened with, this call shows nothing. With role 1, an all-mute
        // call shows nothing, while a permanent personal mute (end -1) shows the forever notice.
        // With role 0, the all-mute notice appears.
        chat.updateInputEstoppel(true, true, 0, -1);
        assertEquals("", bar(chat));
        chat.groupEntity.userGroupRole = 1;
        chat.updateInputEstoppel(true, false, 0, 0);
        assertEquals("", bar(chat));
        chat.updateInputEstoppel(false, true, 0, -1);
        assertEquals(c.getString(R.string.chat_group_estoppel_single_forever), bar(chat));
        chat.groupEntity.userGroupRole = 0;
        chat.updateInputEstoppel(true, false, 0, 0);
        assertEquals(c.getString(R.string.chat_group_estoppel), bar(chat));
        long now = unnamed.ClockUtils.now();
        // A personal mute ending 500 ms from now shows no notice.
        chat.updateInputEstoppel(false, true, now, now + 500);
        assertEquals("", bar(chat));
        // 90,000 ms is 1 min 30 s, so once the countdown runs the text reads 01:29 or lower, which
        // the pattern 01:[0-2][0-9] accepts.
        chat.updateInputEstoppel(false, true, now, now + 90_000);
        await(() -> bar(chat).matches(c.getString(R.string.chat_group_estoppel_singling) + " 01:[0-2][0-9]"));
        // onDestroy stops and drops the countdown, leaving countdownTimer null.
        chat.onDestroy();
        assertEquals(null, chat.countdownTimer);
    }

    /**
     * An own message 600,000 ms old is refused with false as the second argument and allowed with
     * true. A plain member's message is refused.
     */
    @Test
    public void adminsRecallMembersMessagesOnlyWhenTheConfigSaysSo() throws Exception {
        GroupChatActivity chat = open(newGroup(ME, new String[0], "10002"));
        MsgBean mine = new MsgBean();
        mine.isMeSend = true;
        mine.localSendTime = unnamed.ClockUtils.now() - 600_000;
        MsgBean member = new MsgBean();
        MsgBean admin = new MsgBean();
        admin.groupMemberRole = 1;
        assertFalse(chat.canRecallNow(mine, false));
        assertTrue(chat.canRecallNow(mine, true));
        assertFalse(chat.canRecallNow(member, true));
        com.pelsavia.base.racing.models.BootInfo boot = new com.pelsavia.base.racing.models.BootInfo();
        boot.configInfo = new com.pelsavia.base.racing.models.BootInfo.ConfigInfo();
        boot.configInfo.groupMangerMessageRecallTime = 1;
        unnamed.UserManager.getInstance().saveBootInfo(boot);
        try {
            // With groupMangerMessageRecallTime 1 and the role the page opened with, an admin's
            // message may be recalled. With role 1, a member's message may be recalled but not an
            // admin's. With role 0, neither the member's nor the own message may be.
            assertTrue(chat.canRecallNow(admin, true));
            chat.groupEntity.userGroupRole = 1;
            assertTrue(chat.canRecallNow(member, true));
            assertFalse(chat.canRecallNow(admin, true));
            chat.groupEntity.userGroupRole = 0;
            assertFalse(chat.canRecallNow(member, true));
            assertFalse(chat.canRecallNow(mine, true));
        } finally {
            // The boot info is cleared in the finally block so the setting does not reach later
            // tests.
            unnamed.UserManager.getInstance().saveBootInfo(null);
        }
    }

    /**
     * With 12 pins and page 11 shown, the indicator keeps 10 dots and marks 11 mod 10 = 1, so
     * pages past the tenth wrap round to the start of the dots.
     */
    @Test
    public void thePinnedBarsDotsWrapPastTenPages() {
        com.pelsavia.im.chat.view.GroupUpTopView bar = new com.pelsavia.im.chat.view.GroupUpTopView(RuntimeEnvironment.getApplication());
        java.util.List<MsgBean> pins = new java.util.ArrayList<>();
        for (int i = 0; i < 12; i++) {
            pins.add(new MsgBean());
        }
        bar.setData("g", pins, position -> null);
        bar.viewPager.setCurrentItem(11);
        assertEquals(10, bar.indicatorAdapter.getItemCount());
        assertEquals(1, bar.indicatorAdapter.selectedIndex);
    }
}
