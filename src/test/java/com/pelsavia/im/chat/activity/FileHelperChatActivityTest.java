/*
 * Tests FileHelperChatActivity on chat 10001. Messages sent there appear, and a file row opens
 * FileDetailActivity. Multi-select forwards and deletes, and the page closes when the
 * "showFileHelper" event arrives with AppConfig.fileHelperSwitch off.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelsavia.im.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;
import unnamed.EventBus;
import unnamed.SessionFixture;

@RunWith(RobolectricTestRunner.class)
public class FileHelperChatActivityTest extends SessionFixture {
    @Test
    public void myOwnFilesAndMessagesAreShownOpenedForwardedAndDeleted() throws Exception {
        signIn();
        // Sends a text (fp n1) and then a file message (type 5, fp file1) to 10001, so once both
        // have loaded the file sits at index 1.
        try (RawLink me = new RawLink("token-alice")) {
            SingleChatActivityTest.say(me, "10001", "note to self", "n1");
            me.request("/message/send", "targetId", "10001", "chatType", "0", "messageType", "5", "content", "{\"name\":\"a.pdf\"}", "fp", "file1");
        }
        FileHelperChatActivity page = SingleChatActivityTest.open(FileHelperChatActivity.class, "10001", "File helper");
        await(() -> page.msgList.size() == 2);
        // Online status and the video call menu stay hidden on this page.
        assertEquals(View.GONE, page.onlineStatusTv.getVisibility());
        assertEquals(View.GONE, page.mBinding.chatBottomBar.getVideoCallMenuWidget().getVisibility());

        page.openMessage(page.msgList.get(1));
        Intent file = shadowOf(page).getNextStartedActivity();
        assertEquals(FileDetailActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("file1", file.getStringExtra("msgFp"));

        // Selecting from index 0 takes in both messages, so the forward intent carries two fps and
        // has isFileHelper set.
        page.enterMultiSelect(0);
        page.chatListAdapter.selectMessagesFrom(0);
        page.mBinding.tvMultiMergeForward.performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("isFileHelper", false));
        assertEquals(2, pick.getStringArrayListExtra("msgFpList").size());

        page.mBinding.tvMultiDelete.performClick();
        // Deleting asks for confirmation; only after the confirm does the list empty and the
        // multi-select bar hide.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        await(() -> page.msgList.isEmpty());
        assertEquals(View.GONE, page.mBinding.areaMultiSelect.getVisibility());
    }

    @Test
    public void closesWhenTheFeatureIsSwitchedOff() throws Exception {
        signIn();
        // on, as the role authority leaves it; the bus may hold an earlier "showFileHelper" the page hears at once
        AppConfig.fileHelperSwitch = true;
        FileHelperChatActivity page = SingleChatActivityTest.open(FileHelperChatActivity.class, "10001", "File helper");
        // With the switch on, the event leaves the page open; flipping the flag and firing the
        // event again is what finishes the page.
        EventBus.getInstance().with("showFileHelper").setValue("");
        assertTrue(!page.isFinishing());
        AppConfig.fileHelperSwitch = false;
        EventBus.getInstance().with("showFileHelper").setValue("");
        assertTrue(page.isFinishing());
    }
}
