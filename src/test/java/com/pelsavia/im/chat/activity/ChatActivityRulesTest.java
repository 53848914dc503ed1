/*
 * Checks the behaviour shared by every chat screen through Probe, a ChatActivity subclass whose
 * hooks log each call into a list and whose send gate is a plain flag. Each test signs in, opens
 * the probe on the chat with 10002 (or launches it from a push-style bundle), drives it, and then
 * checks the message list, the intents started or the logged calls. The recall checks call
 * canRecallNow, isRecallable and canRecall directly with messages built by msg, varying only
 * ownership, age, send status and the configured recall time.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelsavia.base.racing.models.BootInfo;
import com.pelsavia.im.chat.databinding.ActivityChatBinding;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SessionFixture;

/** The rules every chat screen keeps: the send gate, the recall rule and when the hooks are called. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityRulesTest extends SessionFixture {
    /**
     * A concrete chat screen in which each hook of interest appends a short tag to calls, so tests
     * can check which hooks ran without checking their order.
     */
    public static class Probe extends ChatActivity<ActivityChatBinding> {
        /**
         * Tags such as "received fp", "@", "call true", "loaded true" and "select false", appended
         * in the order the hooks fire.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Returned by checkCanSend, so a test can close the send gate and open it again without
         * touching the screen.
         */
        boolean active = true;

        @Override
        public boolean onMessageReceived(MsgBean msg, String displayText) {
            calls.add("received " + msg.getFp());
            // Returning true only for fp "hidden" lets one test show that a hook answering true
            // keeps the message out of msgList, while "shown" gets in.
            return "hidden".equals(msg.getFp());
        }

        @Override
        public void onAvatarLongPress(View view, MsgBean msg) {
        }

        @Override
        public void onOpenMsgDetail(MsgBean msg) {
        }

        @Override
        public void onAvatarClick(MsgBean msg) {
        }

        @Override
        public void onHeaderRightAction() {
        }

        @Override
        public boolean checkCanSend() {
            return active;
        }

        @Override
        public int getGroupMemberRole() {
            return 0;
        }

        @Override
        public void onInputMenuAction() {
            calls.add("@");
        }

        @Override
        public void onCallMenuClick(boolean videoCall) {
            calls.add("call " + videoCall);
        }

        @Override
        public void afterMessagesLoaded(boolean fromLatest) {
            calls.add("loaded " + fromLatest);
        }

        @Override
        public void onMultiSelectChanged(boolean multiSelect) {
            calls.add("select " + multiSelect);
        }
    }

    /**
     * Builds an already-sent message with server id "1", stamped age milliseconds in the past, so
     * the recall rules can be tested by age and ownership alone.
     */
    private static MsgBean msg(String fp, boolean mine, long age) {
        MsgBean msg = new MsgBean();
        msg.fp = fp;
        msg.sMsgId = "1";
        msg.isMeSend = mine;
        msg.sendStatus = MsgBean.STATUS_SENT;
        msg.localSendTime = System.currentTimeMillis() - age;
        return msg;
    }

    @Test
    public void aSendIsRefusedWhileThePageIsNotActive() throws Exception {
        signIn();
        Probe page = SingleChatActivityTest.open(Probe.class, "10002", "Bobby");
        // Waits for the first load from the latest end, so the list size read next does not change
        // because of loading.
        await(() -> page.calls.contains("loaded true"));
        int shown = page.msgList.size();
        // With the gate shut, sendText must leave msgList at the same size; opening it again lets
        // "yes" become the last message.
        page.active = false;
        page.sendText("no", null);
        assertEquals(shown, page.msgList.size());
        page.active = true;
        page.sendText("yes", null);
        assertEquals("yes", SingleChatActivityTest.text(SingleChatActivityTest.last(page)));
    }

    @Test
    public void aLaunchBundleNamesTheChatBySessionId() throws Exception {
        signIn();
        android.content.Intent push = new android.content.Intent().putExtra("sessionId", "10002").putExtra("chatType", "0");
        // Only the sessionId and chatType extras are given, so chatId can only come from
        // sessionId.
        assertEquals("10002", org.robolectric.Robolectric.buildActivity(Probe.class, push).setup().get().chatId);
    }

    @Test
    public void ownSentMessagesAreRecalledOnlyWithinTheRecallTime() throws Exception {
        signIn();
        Probe page = SingleChatActivityTest.open(Probe.class, "10002", "Bobby");
        // A message of mine sent one minute ago, which isRecallable accepts, passes under the
        // default recall time.
        assertTrue(page.canRecallNow(msg("a", true, 60_000), page.isRecallable(msg("a", true, 60_000))));
        // Even when the caller says it is recallable, a message aged three minutes is refused at
        // the default time.
        assertFalse(page.canRecallNow(msg("b", true, 180_000), true));
        // A message from the peer is refused even at age zero.
        assertFalse(page.canRecallNow(msg("c", false, 0), true));
        MsgBean sending = msg("d", true, 0);
        sending.sendStatus = MsgBean.STATUS_SENDING;
        // A message still sending is not recallable, whatever its age.
        assertFalse(page.isRecallable(sending));
        BootInfo boot = new BootInfo();
        boot.configInfo = new BootInfo.ConfigInfo();
        // Raising messageRecallTime to 600 makes canRecall accept the same three-minute age that
        // canRecallNow refused at the default.
        boot.configInfo.messageRecallTime = 600;
        assertTrue(page.canRecall(msg("e", true, 180_000), boot));
    }

    @Test
    public void theHooksAreCalledForMessagesMentionsCallsTranslationAndSelection() throws Exception {
        signIn();
        Probe page = SingleChatActivityTest.open(Probe.class, "10002", "Bobby");
        page.onNewMessage(msg("hidden", false, 0), "10002");
        page.onNewMessage(msg("shown", false, 0), "10002");
        // The message whose hook returned true is absent, and the other one is present.
        assertTrue(page.indexOf("hidden") < 0 && page.indexOf("shown") >= 0);
        // Typing "@" into the input fires onInputMenuAction, logged as "@".
        page.mBinding.chatBottomBar.getInput().append("@");
        // The video icon logs "call true" and the voice icon logs "call false".
        page.mBinding.chatBottomBar.videoMenuIcon.performClick();
        page.mBinding.chatBottomBar.voiceMenuIcon.performClick();
        page.mBinding.chatBottomBar.translateMenuIcon.performClick();
        // The translate icon opens TranslateSettingActivity with this chat's id in mChatId.
        android.content.Intent translate = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(TranslateSettingActivity.class.getName(), translate.getComponent().getClassName());
        assertEquals("10002", translate.getStringExtra("mChatId"));
        page.enterMultiSelect(page.indexOf("shown"));
        assertEquals(View.VISIBLE, page.mBinding.areaMultiSelect.getVisibility());
        // Back while in multi-select ends the selection rather than closing the page, so the hook
        // logs "select false".
        page.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(page.chatListAdapter.isMultiSelectMode());
        // containsAll checks that each hook fired without fixing their order.
        assertTrue(page.calls.containsAll(List.of("received hidden", "@", "call true", "call false", "select true", "select false")));
    }
}
