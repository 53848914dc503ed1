/*
 * Tests the contact picker that forwards messages, friend cards and QR pictures to the chats
 * picked. Messages are first sent to group 20001 by bob over a RawLink, and each test waits until
 * alice's session holds them. open builds the picker from an intent and waits for its three loads.
 * tap clicks a row by name, and confirm presses complete and then the dialog's confirm. Results
 * are read from the server's messages table through sent, which matches on sender, target and a
 * piece of text. The tests cover search and chip removal, merged and one-by-one forwarding,
 * refused targets, and the card and QR actions.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelsavia.im.chat.FilesFixture;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.contact.bean.SecondNode;
import com.pelsavia.imsdk.netty.model.MergeForwardMessage;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSession;

@RunWith(RobolectricTestRunner.class)
public class ContactsSelectActivityTest extends FilesFixture {
    @Test
    public void oneMessageGoesToTheChatsPickedInTheListBySearchAndAfterAChipIsRemoved() throws Exception {
        signInWithProfile();
        String fp = receiveFromBob("{\"text\":\"lunch?\"}");
        ContactsSelectActivity picker = open(new Intent().putExtra("chatId", "20001").putExtra("msgFp", fp).putExtra("isGroupMsg", true));
        // A search swaps in the search list; its first row, 10003, is picked from there.
        picker.mBinding.contactSearchEdt.setText("Caz");
        assertEquals(View.VISIBLE, picker.mBinding.recListSearch.getVisibility());
        picker.mBinding.recListSearch.getChildAt(0).performClick();
        picker.mBinding.contactSearchEdt.setText("");
        tap(picker, "Team");
        tap(picker, "Bobby");
        // Compared as sets, because the order of selectedNodes is not part of the rule.
        assertEquals(Set.of("10002", "20001", "10003"), new HashSet<>(ids(picker.selectedNodes)));
        // Each chip sits at the same index as its node in selectedNodes, so removing 10002 means
        // clicking that chip's delete button.
        picker.mBinding.rvSelected.getChildAt(ids(picker.selectedNodes).indexOf("10002")).findViewById(R.id.bt_delete).performClick();
        assertEquals(Set.of("20001", "10003"), new HashSet<>(ids(picker.selectedNodes)));

        confirm(picker);
        await(picker::isFinishing);
        // The picker closes with RESULT_OK, and only the two chats still picked receive the text.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, sent("10001", "20001", "lunch?").size());
        assertEquals(1, sent("10001", "10003", "lunch?").size());
        assertEquals(0, sent("10001", "10002", "lunch?").size());
    }

    @Test
    public void severalMessagesGoMergedIntoOneOrOneByOne() throws Exception {
        signInWithProfile();
        // Two of bob's messages in Team make up a multi-message forward.
        ArrayList<String> fps = new ArrayList<>(List.of(receiveFromBob("{\"text\":\"one\"}"), receiveFromBob("{\"text\":\"two\"}")));
        ContactsSelectActivity merged = open(several(fps, true));
        tap(merged, "Caz");
        confirm(merged);
        await(() -> !sent("10001", "10003", "two").isEmpty());
        JsonObject card = sent("10001", "10003", "two").get(0);
        // Merged, the two messages arrive at Caz as one merge-forward card titled as coming from a
        // group.
        assertEquals(MsgBean.TYPE_MERGE_FORWARD, card.get("messageType").getAsInt());
        assertTrue(card.get("content").getAsString().contains(merged.getString(R.string.chat_contacts_select_merge_forward_title_group)));

        ContactsSelectActivity oneByOne = open(several(fps, false));
        tap(oneByOne, "Team");
        confirm(oneByOne);
        await(oneByOne::isFinishing);
        // One by one, Team receives each message as its own message.
        assertEquals(1, sent("10001", "20001", "one").size());
        assertEquals(1, sent("10001", "20001", "two").size());
    }

    @Test
    public void refusedChatsAreReportedAndTheRestStillGetIt() throws Exception {
        signInWithProfile();
        String fp = receiveFromBob("{\"text\":\"refuse me\"}");
        ContactsSelectActivity picker = open(new Intent().putExtra("chatId", "20001").putExtra("msgFp", fp).putExtra("isGroupMsg", true));
        JsonElement carol = new JsonPrimitive("10003");
        // Dropping carol from alice's friends on the server makes the forward to her fail; finally
        // puts her back for later tests.
        List<JsonElement> alicesFriends = server.store.list(server.store.table("friends").getAsJsonObject("10001"), "list").asList();
        alicesFriends.remove(carol);
        try {
            tap(picker, "Bobby");
            tap(picker, "Caz");
            confirm(picker);
            // A dialog listing the refused chats appears; confirming it lets the forward go to the
            // rest.
            await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            await(picker::isFinishing);
        } finally {
            alicesFriends.add(carol);
        }
        assertEquals(1, sent("10001", "10002", "refuse me").size());
        assertEquals(0, sent("10001", "10003", "refuse me").size());

        ContactsSelectActivity first = open(new Intent().putExtra("chatId", "20001").putExtra("msgFp", fp).putExtra("isGroupMsg", true));
        // The first forward to Friends goes through; the second one right after it is refused.
        tap(first, "Friends");
        confirm(first);
        await(first::isFinishing);
        ContactsSelectActivity tooSoon = open(new Intent().putExtra("chatId", "20001").putExtra("msgFp", fp).putExtra("isGroupMsg", true));
        tap(tooSoon, "Friends");
        confirm(tooSoon);
        // When every target is refused, the dialog offers no confirm button, only cancel.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancel opens ForwardErrorActivity, whose responses name the refused chat 20002; the chat
        // still holds only the first forward.
        Intent details = shadowOf(tooSoon).getNextStartedActivity();
        assertEquals(ForwardErrorActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("responses").contains("20002"));
        assertEquals(1, sent("10001", "20002", "refuse me").size());
    }

    @Test
    public void aFriendsCardAndAQrPictureAreSentToThePicked() throws Exception {
        signInWithProfile();
        // Action 276 forwards Caz's card; Bobby then receives content holding Caz's uid, and a
        // success toast follows.
        ContactsSelectActivity card = open(new Intent().putExtra("action", 276).putExtra("recommendId", "10003").putExtra("recommendName", "Caz"));
        tap(card, "Bobby");
        confirm(card);
        await(card::isFinishing);
        assertEquals(card.getString(R.string.chat_message_toast_recommend_friend_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent("10001", "10002", "\"uid\":\"10003\"").size());

        File qr = File.createTempFile("qrcode", ".png");
        Files.write(qr.toPath(), new byte[] {1, 2, 3});
        // Action 277 sends the QR file at qrPath, so Bobby's message names that file.
        ContactsSelectActivity share = open(new Intent().putExtra("action", 277).putExtra("qrPath", qr.getPath()));
        tap(share, "Bobby");
        confirm(share);
        await(share::isFinishing);
        assertEquals(1, sent("10001", "10002", qr.getName()).size());
        assertEquals(share.getString(R.string.chat_message_toast_forward_success), ShadowToast.getTextOfLatestToast());

        // bob's chat is heard now: another message's result there leaves an open picker as it is
        ContactsSelectActivity still = open(new Intent().putExtra("action", 276).putExtra("recommendId", "10003"));
        MsgBean other = MsgBean.obtainForwardMessage("10002", MsgBean.CHAT_SINGLE, MergeForwardMessage.obtain(0, "x", List.of()));
        AppSession.getInstance().sendMessage(other);
        // A server id marks the other message's send as finished, and by then the open picker must
        // still be running.
        await(() -> other.getsMsgId() != null);
        assertFalse(still.isFinishing());
    }

    /** bob sends a text message to the group Team; its fp once alice's session holds it. */
    private static String receiveFromBob(String content) throws Exception {
        // nanoTime keeps each fp unique within the run, so lookups never hit an earlier message.
        String fp = "fp-" + System.nanoTime();
        try (RawLink bob = new RawLink("token-bob")) {
            // bob sends as user 10002 over his own link, outside alice's session.
            bob.request("/message/send", "fp", fp, "chatType", "1", "targetId", "20001", "messageType", "0", "content", content);
        }
        await(() -> AppSession.getInstance().findMessage("20001", fp) != null);
        return fp;
    }

    /**
     * Action 275 carries a list of fps from group 20001, with isMergeMsg choosing merged or one by
     * one.
     */
    private static Intent several(ArrayList<String> fps, boolean merge) {
        return new Intent().putExtra("action", 275).putExtra("chatId", "20001").putExtra("isGroupMsg", true).putExtra("msgFpList", fps).putExtra("isMergeMsg", merge);
    }

    private static ContactsSelectActivity open(Intent intent) throws InterruptedException {
        intent.setClass(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class);
        ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
        // Waits for three loads, so the rows exist before tap reads them.
        await(() -> picker.loadCount == 3);
        return picker;
    }

    private static void tap(ContactsSelectActivity picker, String name) {
        // The adapter index is used as the child index in recList; only SecondNode rows can match
        // a name.
        for (int i = 0; i < picker.nodeAdapter.getData().size(); i++) {
            if (picker.nodeAdapter.getData().get(i) instanceof SecondNode
                    && name.equals(((SecondNode) picker.nodeAdapter.getData().get(i)).getNickNameOrRemark())) {
                picker.mBinding.recList.getChildAt(i).performClick();
                return;
            }
        }
        // A missing name fails the test instead of tapping nothing.
        fail("no row " + name);
    }

    private static void confirm(ContactsSelectActivity picker) {
        // Complete opens a confirm dialog; the forward starts only once its confirm is pressed.
        picker.completeView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    private static List<String> ids(List<SecondNode> nodes) {
        List<String> ids = new ArrayList<>();
        nodes.forEach(n -> ids.add(n.getPeerUid()));
        return ids;
    }

    /** The messages from one user to a chat whose content or file holds text, as the server keeps them. */
    private static List<JsonObject> sent(String from, String to, String text) {
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : server.store.table("messages").entrySet()) {
            JsonObject msg = e.getValue().getAsJsonObject();
            if (from.equals(msg.get("fromRealUid").getAsString()) && to.equals(msg.get("targetId").getAsString())
                    && (msg.get("content") + " " + msg.get("filePath")).contains(text.replace("\"", "\\\""))) {
                found.add(msg);
            }
        }
        return found;
    }
}
