/*
 * Tests the picker that chooses users for filtering chat history, in a group and in a one-to-one
 * chat. Each test seeds the selection already held by ChatHistoryFilterManager, opens the activity
 * with chatId, isGroup and hisType extras, and checks the candidate list in inviteAdapter and the
 * chosen chips in headAdapter. Picks are made by search and taps, then Done hands them back on the
 * "chatHisMediaSelectUser" event and stores them again in the manager.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.pelsavia.im.chat.FilesFixture;
import com.pelsavia.imsdk.contact.model.ContactEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatHistoryFilterManager;
import unnamed.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ChatHisSelectUserActivityTest extends FilesFixture {
    @Test
    public void groupMembersAreSearchedPickedAndHandedBackToTheMediaTab() throws Exception {
        signIn();
        // The user already chosen must come back as a chip when the picker opens.
        ChatHistoryFilterManager.getInstance().setSelectedUserIds(Set.of("10003"));
        List<Object> events = new ArrayList<>();
        ChatHisSelectUserActivity picker = open("20001", true, 1);
        // Collects what the picker posts for the media tab; an event arriving is the signal that
        // Done has finished.
        EventBus.getInstance().with("chatHisMediaSelectUser").observe(picker, events::add);
        // Group 20001 offers three candidates once its members have loaded.
        await(() -> picker.inviteAdapter.getData().size() == 3);
        assertEquals(List.of("10003"), uids(picker.headAdapter.getData()));

        picker.mBinding.contactSearchEdt.setText("B");
        picker.mBinding.contactSearchEdt.setText("");
        settle(); // the reply for B comes after its text is gone
        picker.mBinding.contactSearchEdt.setText("Caz");
        // The full list, which holds ME, must give way to the "Caz" result and must not be
        // replaced by the late reply for "B".
        await(() -> !uids(picker.inviteAdapter.getData()).contains(ME));
        assertEquals(List.of("10003"), uids(picker.inviteAdapter.getData()));
        picker.mBinding.contactSearchEdt.setText("Bob");
        await(() -> uids(picker.inviteAdapter.getData()).equals(List.of("10002")));
        // Tapping the single "Bob" result adds 10002 after the chip seeded earlier, in pick order,
        // and shows the chip strip.
        picker.mBinding.recList.getChildAt(0).performClick();
        assertEquals(List.of("10003", "10002"), uids(picker.headAdapter.getData()));
        assertEquals(View.VISIBLE, picker.mBinding.areaSelectRv.getVisibility());

        picker.doneTv.performClick();
        await(() -> !events.isEmpty());
        // Done closes the picker and saves both picks, in order, back into the manager.
        assertTrue(picker.isFinishing());
        List<String> saved = new ArrayList<>();
        ChatHistoryFilterManager.getInstance().getSelectedUsers().forEach(item -> saved.add(item.getUserId()));
        assertEquals(List.of("10003", "10002"), saved);
    }

    @Test
    public void aGroupWhoseMembersCannotBeHadEndsLoadingWithTheReason() throws Exception {
        signIn();
        open("20003", true, 0); // alice is not in it
        // The loading dialog closes and a toast carries the reason, instead of the dialog staying
        // up.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aOneToOneChatOffersThePeerAndMeAndAChipRemovesAPick() throws Exception {
        signInWithProfile();
        ChatHistoryFilterManager.getInstance().setSelectedUserIds(Set.of("10002"));
        ChatHisSelectUserActivity picker = open("10002", false, 0);
        // A one-to-one chat offers me first and then the peer, with no server load to wait for.
        assertEquals(List.of(ME, "10002"), uids(picker.inviteAdapter.getData()));
        assertEquals(List.of("10002"), uids(picker.headAdapter.getData()));
        // The Done label counts the chips, here the single seeded one.
        assertEquals("Done (1)", picker.doneTv.getText().toString());

        // Deleting the only chip empties the picks and disables Done.
        picker.mBinding.rvSelected.getChildAt(0).findViewById(com.pelsavia.imsdk.contact.R.id.bt_delete).performClick();
        assertTrue(picker.headAdapter.getData().isEmpty());
        assertEquals(false, picker.doneTv.isEnabled());
    }

    /**
     * Builds the picker through its full lifecycle with the three extras it reads.
     */
    static ChatHisSelectUserActivity open(String chatId, boolean group, int hisType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatHisSelectUserActivity.class)
                .putExtra("chatId", chatId).putExtra("isGroup", group).putExtra("hisType", hisType);
        return Robolectric.buildActivity(ChatHisSelectUserActivity.class, intent).setup().get();
    }

    /**
     * Reduces contacts to their friend uids, keeping order, so lists can be compared with
     * List.equals.
     */
    static List<String> uids(List<ContactEntity> contacts) {
        List<String> uids = new ArrayList<>();
        contacts.forEach(c -> uids.add(c.getFriendUserUID()));
        return uids;
    }
}
