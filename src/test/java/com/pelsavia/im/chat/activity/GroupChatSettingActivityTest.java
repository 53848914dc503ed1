/*
 * Robolectric tests drive the group chat settings screen, built from its createIntent factory,
 * against the fixture server. They check how the group renders, that pin and do-not-disturb
 * persist per user in the chatSettings table, and that the member strip's extra cells add and
 * remove members. Other tests cover the QR image resolving to the group, clearing history and
 * quitting. open returns only after the group and its member list have loaded and the main looper
 * has advanced. Child screens are built by hand from the intents the settings screen starts, and
 * each action is confirmed by polling the server state.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelsavia.base.activity.QrCodeActivity;
import com.pelsavia.imsdk.contact.activity.ContactInviteNewActivity;
import com.pelsavia.imsdk.contact.activity.ContactRemoveActivity;
import com.pelsavia.imsdk.contact.activity.GroupContactActivity;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;

import java.time.Duration;
import java.util.List;

import chat.cekrpqgi.yvaol830c9.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupChatSettingActivityTest extends GroupFixture {
    /** Opened as the group chat opens it; waits for the server's group and the switches' listeners. */
    static GroupChatSettingActivity open(String groupId) throws InterruptedException {
        Intent intent = GroupChatSettingActivity.createIntent(RuntimeEnvironment.getApplication(), groupId, "G", "");
        GroupChatSettingActivity screen = Robolectric.buildActivity(GroupChatSettingActivity.class, intent).setup().get();
        // The strip and the name rows need both the group and its member list, so neither may be
        // null before tests click.
        await(() -> screen.group != null && screen.group.getGroupMemberList() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return screen;
    }

    private static JsonObject setting(String chatId) {
        // Per-user chat settings are stored under the user id, then the chat id; getAsJsonObject
        // yields null for an absent key.
        return server.store.table("chatSettings").getAsJsonObject(ME).getAsJsonObject(chatId);
    }

    @Test
    public void showsTheGroupAndKeepsPinAndDoNotDisturb() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0], "10002");
        // A nickname for the signed-in user shows in the nickname row and as that user's label in
        // the strip.
        group(groupId).add("nicknames", new JsonObject());
        group(groupId).getAsJsonObject("nicknames").addProperty(ME, "Boss");
        GroupChatSettingActivity screen = open(groupId);
        assertEquals("G" + groupId, screen.mBinding.groupInfoLayout.groupSettingNameTv.getText().toString());
        assertEquals("Boss", screen.mBinding.groupNickName.getText().toString());
        assertEquals(screen.getString(R.string.group_notice_null), screen.mBinding.chatGroupNoticeLayout.groupNotice.getText().toString());
        // The strip lists two member names followed by two unlabeled cells; the next test clicks
        // index 2 to add and index 3 to remove.
        assertEquals(List.of("Boss", "Bobby", "", ""), texts(screen.mBinding.groupInfoLayout.chatGroupInfoRv));
        screen.mBinding.groupSettingUpSwitch.performClick();
        screen.mBinding.groupChatManagerNoPromt.performClick();
        // Pinning stores a positive pinnedTime and the other switch stores dnd true.
        await(() -> setting(groupId).get("pinnedTime").getAsLong() > 0 && setting(groupId).get("dnd").getAsBoolean());
        // A freshly opened screen reads both values back from the stored settings.
        GroupChatSettingActivity again = open(groupId);
        assertTrue(again.mBinding.groupSettingUpSwitch.isChecked() && again.mBinding.groupChatManagerNoPromt.isChecked());
    }

    @Test
    public void theStripAddsAndRemovesMembers() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0], "10002");
        // The invite list is built from local friends, so 10003 must be stored before the screen
        // opens.
        await(() -> ContactDaoManager.getInstance().getFriend(ME, "10003") != null);
        GroupChatSettingActivity screen = open(groupId);
        screen.mBinding.groupInfoLayout.chatGroupInfoRv.getChildAt(2).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(groupId, add.getStringExtra("mChatId"));
        ContactInviteNewActivity invite = Robolectric.buildActivity(ContactInviteNewActivity.class, add).setup().get();
        // Finds 10003's position in the adapter data and clicks the child view at that position;
        // findFirst().get() throws if the row is missing.
        invite.mBinding.contactRv.getChildAt(invite.adapter.getData().indexOf(invite.adapter.getData().stream()
                .filter(row -> row.id.equals("10003")).findFirst().get())).performClick();
        invite.mTvRightSubTitle.performClick();
        await(() -> isMember(groupId, "10003"));

        screen.mBinding.groupInfoLayout.chatGroupInfoRv.getChildAt(3).performClick();
        Intent remove = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactRemoveActivity.class.getName(), remove.getComponent().getClassName());
        ContactRemoveActivity picker = Robolectric.buildActivity(ContactRemoveActivity.class, remove).setup().get();
        // Waits for the picker's two rows to load; clicking row 0 removes 10002, as the membership
        // checks below show.
        await(() -> picker.adapter.getData().size() == 2);
        picker.mBinding.memberRv.getChildAt(0).performClick();
        picker.mTvRightSubTitle.performClick();
        await(() -> !isMember(groupId, "10002"));
        assertTrue(isMember(groupId, "10003"));
    }

    @Test
    public void theQrCodeRowOpensTheGroupsCode() throws Exception {
        signInAsAlice();
        String groupId = newGroup("10002", new String[0], ME);
        // With showQrCode set, the settings screen opens the QR screen for a plain member.
        group(groupId).addProperty("showQrCode", true);
        GroupChatSettingActivity screen = open(groupId);
        screen.mBinding.groupInfoQrCodeLayout.performClick();
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ImageView code = qr.findViewById(R.id.qr_code);
        await(() -> code.getDrawable() != null);
        Bitmap image = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // The bitmap is copied into one ARGB int per pixel, the input RGBLuminanceSource expects
        // for the zxing decode.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The decoded text is a key into groupCodes, whose entry must point back to this group.
        assertEquals(groupId, server.store.table("groupCodes").getAsJsonObject(text).get("groupId").getAsString());
    }

    @Test
    public void clearingTheHistoryReportsItToTheChat() throws Exception {
        signInAsAlice();
        String groupId = newGroup("10002", new String[0], ME);
        try (RawLink bob = new RawLink("token-bob")) {
            // Sending a message as 10002 over a raw link leaves history to clear;
            // try-with-resources closes the link.
            bob.request("/message/send", "fp", "f" + groupId, "chatType", "1", "targetId", groupId, "messageType", "0", "content", "hi");
        }
        GroupChatSettingActivity screen = open(groupId);
        screen.mBinding.groupDeleteHistoryTv.performClick();
        GroupSetManagerActivityTest.confirmPopup();
        // clearHistory turns true once the confirmed clear has finished, and only then is the
        // server history checked.
        await(() -> screen.clearHistory);
        try (RawLink alice = new RawLink("token-alice")) {
            assertEquals(0, alice.request("/message/history", "chatId", groupId).getAsJsonObject().getAsJsonArray("list").size());
        }
        // Finishing returns a result intent carrying isClearHistory true to the chat.
        screen.finish();
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isClearHistory", false));
    }

    @Test
    public void aMemberQuitsButTheOwnerTransfersFirst() throws Exception {
        signInAsAlice();
        String owned = newGroup(ME, new String[0], "10002");
        GroupChatSettingActivity mine = open(owned);
        mine.mBinding.groupQuitTv.performClick();
        GroupSetManagerActivityTest.confirmPopup();
        Intent transfer = shadowOf(mine).getNextStartedActivity();
        assertEquals(GroupContactActivity.class.getName(), transfer.getComponent().getClassName());
        // An owner is not removed on quitting but sent to the member picker with operateType 1.
        assertEquals(1, transfer.getIntExtra("operateType", 0));

        String joined = newGroup("10002", new String[0], ME);
        GroupChatSettingActivity screen = open(joined);
        screen.mBinding.groupQuitTv.performClick();
        GroupSetManagerActivityTest.confirmPopup();
        // A plain member's quit needs both the removal and the jump to the main screen, so the
        // wait checks both.
        await(() -> !isMember(joined, ME) && shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("com.pelsavia.im.activity.MainActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
