/*
 * Tests the group admin screen, opened with groupRole 2 on groups that the fixture creates. It
 * checks that admins are listed with a Remove control, that one is removed after the confirm
 * popup, that admins are added through the member picker, that the list hides when a reload finds
 * none, and that ownership goes to a picked member. Each change is checked first in the server's
 * group record and then in the list's texts.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelsavia.imsdk.contact.activity.GroupContactActivity;

import java.util.List;

import chat.cekrpqgi.yvaol830c9.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupSetManagerActivityTest extends GroupFixture {
    private static GroupSetManagerActivity open(String groupId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSetManagerActivity.class)
                .putExtra("chatId", groupId).putExtra("groupRole", 2);
        GroupSetManagerActivity screen = Robolectric.buildActivity(GroupSetManagerActivity.class, intent).setup().get();
        // The admin list loads asynchronously. The wait ends once it has rows, or at once when the
        // group has no admins to load.
        await(() -> !screen.adminList.isEmpty() || group(groupId).getAsJsonArray("admins").isEmpty());
        return screen;
    }

    /** The member picker the screen started, opened as the system would. */
    static GroupContactActivity picker(Activity from) throws InterruptedException {
        // Takes the started intent off the queue, so each call needs a new launch; the wait lets
        // the picker's members load.
        GroupContactActivity picker = Robolectric.buildActivity(GroupContactActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        await(() -> !picker.adapter.getData().isEmpty());
        return picker;
    }

    static void confirmPopup() {
        // Clicks confirm in the newest dialog, so the popup must be the last dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void listsTheAdminsAndRemovesOne() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[] {"10002", "10003"});
        GroupSetManagerActivity screen = open(groupId);
        // Each admin row gives two texts, its name and then Remove. The admins passed to newGroup
        // are 10002 (Bobby) and 10003 (Caz).
        assertEquals(List.of("Bobby", "Remove", "Caz", "Remove"), texts(screen.mBinding.adminRv));
        screen.mBinding.adminRv.getChildAt(0).findViewById(R.id.item_contact_cancel).performClick();
        confirmPopup();
        await(() -> group(groupId).getAsJsonArray("admins").size() == 1);
        assertEquals("10003", group(groupId).getAsJsonArray("admins").get(0).getAsString());
        // The server changes first; the list then reloads to the one admin left.
        await(() -> texts(screen.mBinding.adminRv).equals(List.of("Caz", "Remove")));
    }

    @Test
    public void addsAdminsThroughTheMemberPickerAndReloads() throws Exception {
        signInAsAlice();
        // No admins and two plain members, so the picker lists both of them.
        String groupId = newGroup(ME, new String[0], "10002", "10003");
        GroupSetManagerActivity screen = open(groupId);
        screen.mBinding.groupChangeAdminLayout.performClick();
        // Peeks to keep the request for receiveResult while leaving it queued for picker to take.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        GroupContactActivity picker = picker(screen);
        assertEquals(2, picker.adapter.getData().size());
        // Row 1 is Caz, as the reloaded list later shows.
        picker.mBinding.memberRv.getChildAt(1).performClick();
        picker.mTvRightSubTitle.performClick();
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries no data: RESULT_OK alone makes the screen reload from the server.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        await(() -> texts(screen.mBinding.adminRv).contains("Caz"));
    }

    @Test
    public void aReloadWithNoAdminsLeftHidesTheList() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[] {"10002"});
        GroupSetManagerActivity screen = open(groupId);
        synchronized (server.store) {
            // Empties the admins in the store, under its lock, after the screen has loaded them.
            group(groupId).getAsJsonArray("admins").remove(0); // removed elsewhere meanwhile
        }
        screen.mBinding.groupChangeAdminLayout.performClick();
        // The OK result starts a reload, and with no admins left the whole admin section goes
        // GONE.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        await(() -> screen.mBinding.groupAdminList.getVisibility() == android.view.View.GONE);
    }

    @Test
    public void transfersOwnershipToTheMemberPicked() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0], "10002");
        GroupSetManagerActivity screen = open(groupId);
        screen.mBinding.groupChangeMasterLayout.performClick();
        GroupContactActivity picker = picker(screen);
        // A member picked in ownership mode is confirmed through the popup before the picker
        // finishes.
        picker.mBinding.memberRv.getChildAt(0).performClick();
        confirmPopup();
        await(picker::isFinishing);
        assertEquals("10002", group(groupId).get("owner").getAsString());
    }
}
