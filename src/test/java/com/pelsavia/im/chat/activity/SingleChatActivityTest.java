/*
 * Drives the one-to-one chat screen against the stub server. A second account on its own link
 * ("token-bob") acts as the peer: it sends, reads, ends calls or disconnects, and the test waits
 * for the change in the screen's message list or rows. Helpers open any ChatActivity type, send a
 * text under a chosen fp, and find a message's row by that fp through indexOf. The long-press menu
 * is read from the latest dialog into a map keyed by item text, so tests check which items exist.
 * Other tests cover voice playback, a friend request to a stranger and the scheduled-delete
 * switch.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.google.gson.JsonObject;
import com.pelsavia.im.chat.FilesFixture;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.view.audio.AudioPlayingView;
import com.pelsavia.base.http.api.UserRoleAuthorityApi;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import unnamed.EventBus;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest extends FilesFixture {
    static <T extends ChatActivity<?>> T open(Class<T> type, String chatId, String name) {
        // chatAvatar is empty. An empty chatName lets a test check that the screen fills in the
        // name itself.
        Intent intent = new Intent().putExtra("chatId", chatId).putExtra("chatName", name).putExtra("chatAvatar", "");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void say(RawLink link, String to, String text, String fp) throws Exception {
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        // The content is a JSON object with a content field, sent as messageType 0 in chatType 0
        // under the given fp, which the screen then indexes by.
        link.request("/message/send", "targetId", to, "chatType", "0", "messageType", "0", "content", content.toString(), "fp", fp);
    }

    static MsgBean last(ChatActivity<?> page) {
        // Returns null while no message is loaded.
        return page.msgList.isEmpty() ? null : page.msgList.get(page.msgList.size() - 1);
    }

    static String text(MsgBean msg) {
        // Null or empty content gives "" without parsing; otherwise the content field of the JSON
        // body is returned.
        return msg.getContent() == null || msg.getContent().isEmpty() ? "" : com.google.gson.JsonParser.parseString(msg.getContent()).getAsJsonObject().get("content").getAsString();
    }

    static View row(ChatActivity<?> page, String fp) {
        // indexOf gives the message's position, used as the child index; a missing fp gives -1,
        // for which ViewGroup.getChildAt returns null.
        return ((ViewGroup) page.findViewById(R.id.chat_rv)).getChildAt(page.indexOf(fp));
    }

    /** Long-presses the row of fp: the menu's items by their text. */
    static Map<String, View> menu(ChatActivity<?> page, String fp) {
        // The long press goes to the message area inside the row, not to the row itself.
        row(page, fp).findViewById(R.id.area_long_click).performLongClick();
        return items();
    }

    /** The items of the bottom list shown last (none once it closed), by their text. */
    static Map<String, View> items() {
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        Map<String, View> items = new LinkedHashMap<>();
        // LinkedHashMap keeps the list's order, so keySet reads top to bottom, as the first test
        // compares.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            items.put(((TextView) list.getChildAt(i).findViewById(R.id.tv_text)).getText().toString(), list.getChildAt(i));
        }
        return items;
    }

    @Test
    public void theMenuOfAReceivedMessageCopiesQuotesForwardsAndSelects() throws Exception {
        signInWithProfile();
        try (RawLink bob = new RawLink("token-bob")) {
            SingleChatActivity page = open(SingleChatActivity.class, "10002", "Bobby");
            say(bob, "10001", "theirs", "m1");
            await(() -> page.indexOf("m1") >= 0);
            // A received message offers no Recall, unlike the sender's own message in the next
            // test.
            assertEquals("[Copy, Quote, Forward, Select, Delete]", menu(page, "m1").keySet().toString());
            // Each action opens the menu afresh with a new long press.
            menu(page, "m1").get("Copy").performClick();
            assertEquals("theirs", ClipboardUtils.getText().toString());
            menu(page, "m1").get("Quote").performClick();
            page.mBinding.chatBottomBar.getInput().setText("re");
            page.mBinding.chatBottomBar.sendIcon.performClick();
            // Quote applies to the next send: the text typed after it reaches bob's link with
            // quoteID m1.
            assertEquals("m1", bob.next("message").getAsJsonObject().get("quoteID").getAsString());
            menu(page, "m1").get("Forward").performClick();
            // Forward starts the target screen with this one fp in msgFpList.
            assertEquals(Collections.singletonList("m1"), shadowOf(page).getNextStartedActivity().getStringArrayListExtra("msgFpList"));

            menu(page, "m1").get("Select").performClick();
            // Select starts multi-select with m1 ticked, and multi-forward passes the ticked fps
            // on.
            page.mBinding.tvMultiForward.performClick();
            Intent pick = shadowOf(page).getNextStartedActivity();
            assertEquals(Collections.singletonList("m1"), pick.getStringArrayListExtra("msgFpList"));
            shadowOf(page).receiveResult(pick, Activity.RESULT_OK, null);
            // An OK result from the forward target ends multi-select.
            assertEquals(View.GONE, page.mBinding.areaMultiSelect.getVisibility());
            menu(page, "m1").get("Select").performClick();
            page.mBinding.tvMultiDelete.performClick();
            // Delete needs the confirm popup, after which the row leaves the list.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            await(() -> page.indexOf("m1") < 0);
        }
    }

    @Test
    public void theMenuOfAnOwnMessageRecallsItWithinTheRecallTimeAndDeletesIt() throws Exception {
        signInWithProfile();
        try (RawLink bob = new RawLink("token-bob")) {
            SingleChatActivity page = open(SingleChatActivity.class, "10002", "Bobby");
            for (String text : new String[] {"oops", "old"}) {
                page.mBinding.chatBottomBar.getInput().setText(text);
                page.mBinding.chatBottomBar.sendIcon.performClick();
            }
            // Both texts are sent before either is answered: oops is second to last and old is
            // last.
            MsgBean oops = page.msgList.get(page.msgList.size() - 2);
            MsgBean old = last(page);
            // Waits until both are sent, so their menus show the items for sent messages.
            await(() -> old.getSendStatus() == MsgBean.STATUS_SENT && oops.getSendStatus() == MsgBean.STATUS_SENT);
            menu(page, oops.getFp()).get("Recall").performClick();
            // Recall reaches bob as a recall event with messageType 8, and the local copy turns
            // into type 8 as well.
            assertEquals(8, bob.next("recall").getAsJsonObject().get("messageType").getAsInt());
            await(() -> page.msgList.get(page.indexOf(oops.getFp())).getMessageType() == 8);

            // Moving localSendTime back by DEFAULT_RECALL_SECONDS × 1000 + 1000 ms puts old one
            // second past the recall limit without waiting.
            old.localSendTime -= ChatActivity.DEFAULT_RECALL_SECONDS * 1000 + 1000;
            assertFalse(menu(page, old.getFp()).containsKey("Recall"));
            menu(page, old.getFp()).get("Delete").performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            await(() -> page.indexOf(old.getFp()) < 0);
            // The delete reaches the server, whose deleted table then contains the message's
            // server id.
            assertTrue(server.store.table("deleted").toString().contains(old.getsMsgId()));
        }
    }

    @Test
    public void opensWithHistoryNameAndOnlineStateSendsAndReceivesLive() throws Exception {
        signInWithProfile();
        try (RawLink bob = new RawLink("token-bob")) {
            // Sent before the screen opens, so s1 has to come from history.
            say(bob, "10001", "before", "s1");
            // The empty name means "Bobby" must be filled in by the screen.
            SingleChatActivity page = open(SingleChatActivity.class, "10002", "");
            await(() -> page.indexOf("s1") >= 0 && "Bobby".equals(page.nicknameTv.getText().toString()));
            // The online mark follows bob's link: it shows while the link is connected and hides
            // after close.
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
            // true places a video call, which reaches bob in mode 0; false places a voice call, in
            // mode 1.
            page.onCallMenuClick(true);
            JsonObject video = bob.next("phoneCall").getAsJsonObject();
            assertEquals(0, video.get("mode").getAsInt());
            // Bob ends the first call by its hash before the second one is placed.
            bob.request("/phone/discardCall", "hash", video.get("hash").getAsString());
            page.onCallMenuClick(false);
            JsonObject voice = bob.next("phoneCall").getAsJsonObject();
            assertEquals(1, voice.get("mode").getAsInt());
            assertEquals("requested", voice.get("state").getAsString());
        }
    }

    @Test
    public void theSendersRowShowsTheReadMarkWhenThePeerReads() throws Exception {
        signInWithProfile();
        try (RawLink bob = new RawLink("token-bob")) {
            SingleChatActivity page = open(SingleChatActivity.class, "10002", "Bobby");
            // settle runs before typing, so the send starts on a settled screen.
            settle();
            page.mBinding.chatBottomBar.getInput().setText("read me");
            page.mBinding.chatBottomBar.sendIcon.performClick();
            MsgBean mine = last(page);
            await(() -> mine.getSendStatus() == MsgBean.STATUS_SENT);
            ImageView mark = row(page, mine.getFp()).findViewById(R.id.item_message_text_status_iv);
            assertEquals(View.VISIBLE, mark.getVisibility());
            // A sent but unread message shows the unchecked box.
            assertEquals(R.drawable.ic_check_box_uncheck, shadowOf(mark.getDrawable()).getCreatedFromResId());
            // Bob reading chat 10001 turns the mark to the checked box and the status to
            // STATUS_READ.
            bob.request("/message/read", "chatId", "10001");
            await(() -> shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_box_checked);
            assertEquals(MsgBean.STATUS_READ, last(page).getSendStatus());
        }
    }

    @Test
    public void aVoiceMessagePlaysWithItsProgressUntilAnotherOrItsEnd() throws Exception {
        signInWithProfile();
        // Every source reports 4000 ms, matching the duration of 4 in the message bodies.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        try (RawLink bob = new RawLink("token-bob")) {
            for (String fp : new String[] {"v1", "v2"}) {
                // messageType 4, with a duration and a file path, makes a voice message.
                bob.request("/message/send", "targetId", "10001", "chatType", "0", "messageType", "4", "fp", fp,
                        "content", "{\"duration\":4}", "filePath", "/file/9/" + fp + ".m4a");
            }
            SingleChatActivity page = open(SingleChatActivity.class, "10002", "Bobby");
            await(() -> page.indexOf("v2") >= 0);
            row(page, "v1").findViewById(R.id.area_long_click).performClick();
            // Two seconds of main-looper time are half of the 4000 ms, so playback is running and
            // its progress count is above zero.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AudioPlayingView first = row(page, "v1").findViewById(R.id.audio_playing_view);
            assertTrue(first.playing && first.playedCount > 0);

            // Starting v2 stops v1.
            row(page, "v2").findViewById(R.id.area_long_click).performClick();
            AudioPlayingView second = row(page, "v2").findViewById(R.id.audio_playing_view);
            assertFalse(first.playing);
            assertTrue(second.playing);
            // Five seconds passes v2's 4000 ms, so playback ends and the message's play flag
            // clears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse(second.playing || page.msgList.get(page.indexOf("v2")).isPlay());
        }
    }

    @Test
    public void aStrangerCanBeAskedToBeFriends() throws Exception {
        // Signed in as bob (10002), who is not a friend of Caz (10003), so the screen offers a
        // friend request.
        signIn("token-bob");
        // Waits for the IM link before the request is made.
        await(() -> events.contains("connected"));
        SingleChatActivity page = open(SingleChatActivity.class, "10003", "Caz");
        await(() -> page.mBinding.tvApplyFriend.getVisibility() == View.VISIBLE);
        page.mBinding.tvApplyFriend.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        await(() -> "Friend request sent".equals(ShadowToast.getTextOfLatestToast()));
        // The request is stored under the target's id and names bob's id, 10002.
        assertTrue(server.store.table("friendApplies").get("10003").toString().contains("10002"));
    }

    @Test
    public void theScheduledDeleteButtonFollowsTheRoleSwitch() throws Exception {
        signIn();
        SingleChatActivity page = open(SingleChatActivity.class, "10002", "Bobby");
        // With the default rights the button shows.
        assertEquals(View.VISIBLE, page.scheduleDeleteBtn.getVisibility());
        UserRoleAuthorityApi.UserRoleAuthorityBean rights = new UserRoleAuthorityApi.UserRoleAuthorityBean();
        rights.chatUpFile = new UserRoleAuthorityApi.ConfigItem();
        rights.chatUpFile.configValue = "false";
        UserManager.getInstance().saveRoleAuthority(rights);
        // Posting updateChatUpFile makes the screen read the saved rights again; saving alone
        // leaves the button as it was.
        EventBus.getInstance().with("updateChatUpFile").setValue("");
        assertEquals(View.GONE, page.scheduleDeleteBtn.getVisibility());
        // Puts the default rights back for later tests.
        UserManager.getInstance().saveRoleAuthority(new UserRoleAuthorityApi.UserRoleAuthorityBean());
    }
}
