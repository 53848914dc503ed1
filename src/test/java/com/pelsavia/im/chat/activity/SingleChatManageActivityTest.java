/*
 * Tests the one-to-one chat settings screen under Robolectric against the fixture's server store:
 * pinning, do-not-disturb, clearing history, making a group with the friend, and sending a
 * complaint. Each test signs in as Alice and opens the screen with open, which returns only after
 * the loading dialog has closed. It then clicks bound views and uses await to poll until the
 * server tables or the screen show the change. Some results are checked through a second RawLink
 * request or by opening the screen again.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsavia.base.activity.complain.ComplainActivity;
import com.pelsavia.imsdk.contact.activity.ContactInviteNewActivity;

import java.time.Duration;
import java.util.Map;

import chat.cekrpqgi.yvaol830c9.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SingleChatManageActivityTest extends GroupFixture {
    /**
     * With no argument the screen opens chat "10002", which every test here uses as Bob's chat.
     */
    private static SingleChatManageActivity open() throws InterruptedException {
        return open("10002");
    }

    /** Opened as the one-to-one chat opens it (for bob); waits for the detail and the switches' listeners. */
    private static SingleChatManageActivity open(String chatId) throws InterruptedException {
        Intent intent = SingleChatManageActivity.newIntent(RuntimeEnvironment.getApplication(), chatId, "Bobby", "", false);
        SingleChatManageActivity screen = Robolectric.buildActivity(SingleChatManageActivity.class, intent).setup().get();
        // The newest dialog right after setup is taken to be the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        // At most 100 rounds, each sleeping 20 ms of real time so background work can finish and
        // then advancing the paused main looper by 100 ms so posted callbacks run. In the worst
        // case that is about 2 s of real sleep before the assertion below fails.
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A loading dialog that never closes fails the test here, before any test clicks a switch
        // whose listener is not yet set.
        assertFalse(loading.isShowing());
        return screen;
    }

    @Test
    public void pinAndDoNotDisturbAreKept() throws Exception {
        signInAsAlice();
        SingleChatManageActivity screen = open();
        // The starting pin state is read, not assumed, so the test holds whether or not the chat
        // begins pinned; both checks below compare against its inverse.
        boolean pinned = screen.mBinding.singleTopSwitch.isChecked();
        screen.mBinding.singleTopSwitch.performClick();
        screen.mBinding.singleNoPromt.performClick();
        // The setting object is fetched once, under the signed-in user's key and then the chat id;
        // the await lambda rereads its fields, so the update has to land in this same object.
        JsonObject setting = server.store.table("chatSettings").getAsJsonObject(ME).getAsJsonObject("10002");
        // A pinnedTime above 0 counts as pinned: if pinned started false, this waits for
        // pinnedTime > 0 and dnd true.
        await(() -> (setting.get("pinnedTime").getAsLong() > 0) != pinned && setting.get("dnd").getAsBoolean());
        // A fresh screen must read both settings back from the server.
        SingleChatManageActivity again = open();
        assertTrue(again.mBinding.singleNoPromt.isChecked() && again.mBinding.singleTopSwitch.isChecked() != pinned);
        again.mBinding.singleNoPromt.performClick();
        await(() -> !setting.get("dnd").getAsBoolean());
    }

    @Test
    public void withNoContactStoredLoadingEndsAndTheSwitchesAsk() throws Exception {
        signInAsAlice();
        SingleChatManageActivity screen = open("10009"); // an account the server no longer knows
        screen.mBinding.singleNoPromt.performClick();
        await(() -> !screen.mBinding.singleNoPromt.isChecked()); // asked, refused and put back
    }

    @Test
    public void clearingTheHistoryReturnsOk() throws Exception {
        signInAsAlice();
        // Bob sends Alice a message first so there is history to clear; the "fp" value includes
        // System.nanoTime, so it differs on each run.
        try (RawLink bob = new RawLink("token-bob")) {
            bob.request("/message/send", "fp", "clear" + System.nanoTime(), "chatType", "0", "targetId", ME, "messageType", "0", "content", "hi");
        }
        SingleChatManageActivity screen = open();
        screen.mBinding.chatDeleteHistoryTv.performClick();
        // Accepts the confirmation popup, using the helper shared with the group settings test.
        GroupSetManagerActivityTest.confirmPopup();
        // isChanged turns true once the clear has finished; finish() relies on it for the result
        // checked below.
        await(() -> screen.isChanged);
        try (RawLink alice = new RawLink("token-alice")) {
            // Alice's own history request for the chat must now return an empty list.
            assertEquals(0, alice.request("/message/history", "chatId", "10002").getAsJsonObject().getAsJsonArray("list").size());
        }
        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void makesAGroupWithTheFriend() throws Exception {
        signInAsAlice();
        SingleChatManageActivity screen = open();
        screen.mBinding.chatManagerCreateGroupIv.performClick();
        // The create-group button starts the contact invite screen with the friend's id already
        // filled in as a JSON array.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("[\"10002\"]", intent.getStringExtra("invitedContactIds"));
        ContactInviteNewActivity invite = Robolectric.buildActivity(ContactInviteNewActivity.class, intent).setup().get();
        // The group count is taken before submitting, so the new group shows up as the size
        // growing by exactly one.
        int groups = server.store.table("groups").size();
        invite.mTvRightSubTitle.performClick();
        await(() -> server.store.table("groups").size() == groups + 1);
        JsonObject made = null;
        // Gson's JsonObject keeps insertion order, so after the loop made holds the entry added
        // last, which is taken to be the new group.
        for (Map.Entry<String, JsonElement> e : server.store.table("groups").entrySet()) {
            made = e.getValue().getAsJsonObject();
        }
        assertEquals(ME, made.get("owner").getAsString());
        assertTrue(isMember(made.get("groupId").getAsString(), "10002"));
    }

    @Test
    public void sendsAComplaint() throws Exception {
        signInAsAlice();
        SingleChatManageActivity screen = open();
        screen.mBinding.chatComplaintTv.performClick();
        ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) complain.findViewById(R.id.complain_input)).setText("spam");
        complain.mTvRightSubTitle.performClick();
        await(complain::isFinishing);
        boolean found = false;
        // found is ORed over every complaint, so any single record matching target "10002", type
        // "0" and text "spam" passes.
        for (Map.Entry<String, JsonElement> e : server.store.table("complaints").entrySet()) {
            JsonObject c = e.getValue().getAsJsonObject();
            found |= c.get("targetId").getAsString().equals("10002") && c.get("type").getAsString().equals("0") && c.get("content").getAsString().equals("spam");
        }
        assertTrue(found);
    }
}
