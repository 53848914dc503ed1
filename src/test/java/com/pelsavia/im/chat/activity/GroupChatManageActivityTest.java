/*
 * Robolectric tests drive the group management screen against the fixture's group records. Each
 * test signs in, creates a group, sometimes seeds fields on its record, opens the screen through
 * open, then clicks switches, pickers or buttons. It polls with await until the record or the
 * views change. Outcomes are read from the record, toasts, started intents and the screen's result
 * code. open has to run first, since it returns only once the mute-all switch matches the record
 * and the main looper has advanced, so the switch listeners are in place before any click.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelsavia.base.view.custom.button.SwitchButton;
import com.pelsavia.imsdk.contact.activity.GroupContactActivity;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

import java.time.Duration;
import java.util.List;

import chat.cekrpqgi.yvaol830c9.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSession;
import unnamed.GroupInfoCallback;

@RunWith(RobolectricTestRunner.class)
public class GroupChatManageActivityTest extends GroupFixture {
    /** Opened as GroupChatSettingActivity opens it; waits for the mute-all state and its listener. */
    private static GroupChatManageActivity open(String groupId, int role, boolean on) throws InterruptedException {
        // The role extra drives what the screen shows: in these tests role 2 shows the
        // quit/disband row and role 1 hides it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatManageActivity.class).putExtra("chatId", groupId)
                .putExtra("groupRole", role);
        // All eight flags get the same value, so a screen starts with every launch flag on or
        // every one off; mute-all is then taken from the record instead of isAllForbid.
        for (String flag : new String[] {"isAllForbid", "isPrivateChat", "isNeedVerify", "isNetCall", "isServerMsgNotify", "isShowHistory", "isShowQrCode", "isActiveEnabled"}) {
            intent.putExtra(flag, on);
        }
        GroupChatManageActivity screen = Robolectric.buildActivity(GroupChatManageActivity.class, intent).setup().get();
        // Presence of allShut, not its value, is compared. Example: with allShut seeded true and
        // on=false, this waits until the switch turns checked from the record.
        await(() -> screen.mBinding.groupChatManagerAllShut.isChecked() == group(groupId).has("allShut"));
        // Advancing 600 ms of main-looper time lets delayed posts run before the test starts
        // clicking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return screen;
    }

    /**
     * Yields false when the field is absent, so a setting never written reads as off rather than
     * failing on a null element.
     */
    private static boolean setting(String groupId, String name) {
        return group(groupId).has(name) && group(groupId).get(name).getAsBoolean();
    }

    @Test
    public void showsTheLaunchValuesAndMuteAllFromTheServer() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0], "10002");
        // Seeding mute-all while every launch flag is false shows that the checked switch comes
        // from the record.
        group(groupId).addProperty("allShut", true);
        GroupChatManageActivity screen = open(groupId, 2, false);
        assertTrue(screen.mBinding.groupChatManagerAllShut.isChecked());
        assertFalse(screen.mBinding.sbPrivateChat.isChecked());
        // The QR switch reads the inverse of isShowQrCode, so a false flag leaves it checked.
        assertTrue("shown inverted", screen.mBinding.sbShowQrCode.isChecked());
        // The apply-list button stays hidden while invite confirmation is off; it appears once
        // that switch is turned on.
        assertEquals(View.GONE, screen.mBinding.btInviteApplyList.getVisibility());
        assertEquals(View.VISIBLE, screen.mBinding.groupQuitTv.getVisibility());
        assertEquals(View.GONE, open(groupId, 1, true).mBinding.groupQuitTv.getVisibility());
    }

    @Test
    public void eachSwitchWritesItsSettingAndBackReportsTheChange() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0], "10002");
        GroupChatManageActivity screen = open(groupId, 2, false);
        // switches and names are parallel arrays: clicking switches[i] must set field names[i], so
        // both keep the same length and order. Every switch starts off, so each click turns its
        // setting true.
        SwitchButton[] switches = {screen.mBinding.groupChatManagerAllShut, screen.mBinding.sbPrivateChat, screen.mBinding.sbNetCall,
            screen.mBinding.sbServerMsgNotify, screen.mBinding.sbNewMemberSeeHis, screen.mBinding.sbServerGroupActive, screen.mBinding.sbInviteConfirm};
        String[] names = {"allShut", "privateChat", "netCall", "messageInform", "showHistory", "activeEnabled", "needVerify"};
        for (int i = 0; i < switches.length; i++) {
            switches[i].performClick();
            String name = names[i];
            await(() -> setting(groupId, name));
        }
        // Turning on invite confirmation (needVerify) is what makes the apply-list button appear.
        await(() -> screen.mBinding.btInviteApplyList.getVisibility() == View.VISIBLE);
        // The QR switch starts checked because of the inversion, so one click unchecks it and the
        // record should get showQrCode true.
        screen.mBinding.sbShowQrCode.performClick();
        await(() -> group(groupId).has("showQrCode") && setting(groupId, "showQrCode"));
        // Back after accepted changes sets RESULT_OK and finishes the screen.
        screen.mIvLeftBack.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedWriteRevertsTheSwitchWithAToastAndBackReportsNoChange() throws Exception {
        signInAsAlice();
        // Here 10002 owns the group and the signed-in user is a plain member opened with role 1,
        // so each write is refused.
        String groupId = newGroup("10002", new String[0], ME);
        GroupChatManageActivity screen = open(groupId, 1, false);
        screen.mBinding.sbPrivateChat.performClick();
        // The refused write puts the switch back to unchecked and shows the refusal message as a
        // toast.
        await(() -> !screen.mBinding.sbPrivateChat.isChecked());
        assertEquals("only the group owner and admins may do this", ShadowToast.getTextOfLatestToast());
        screen.mBinding.sbInviteConfirm.performClick();
        await(() -> !screen.mBinding.sbInviteConfirm.isChecked());
        // Idling runs the pending toast so the generic failure text is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not set", ShadowToast.getTextOfLatestToast());
        assertFalse(setting(groupId, "privateChat") || setting(groupId, "needVerify"));
        // With no accepted change, system back reports RESULT_CANCELED.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void mutesThroughTheMemberPickerAndUnmutesFromTheList() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0], "10002", "10003");
        JsonObject forbid = new JsonObject();
        // Member 10003 is seeded as already muted, so the mute list and the picker start with it.
        forbid.addProperty("10003", -1);
        group(groupId).add("forbid", forbid);
        GroupChatManageActivity screen = open(groupId, 2, false);
        await(() -> texts(screen.mBinding.groupForbidRv).equals(List.of("Caz", "Unmute")));
        screen.mBinding.groupChatManagerSingleShut.performClick();
        Intent started = shadowOf(screen).peekNextStartedActivity();
        // The picker receives the ids already muted.
        assertEquals(List.of("10003"), started.getStringArrayListExtra("alreadySelectIds"));
        GroupContactActivity picker = GroupSetManagerActivityTest.picker(screen);
        // Row 0 of the picker is member 10002, which shows up after 10003 in the list.
        picker.mBinding.memberRv.getChildAt(0).performClick();
        picker.mTvRightSubTitle.performClick();
        await(picker::isFinishing);
        // The picker's OK result is simulated on the screen, which then reloads the muted members.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        await(() -> texts(screen.mBinding.singleForbidRv).equals(List.of("Caz", "Unmute", "Bobby", "Unmute")));

        // The remove button on the second row unmutes 10002, so only 10003 stays in the list and
        // in the record.
        screen.mBinding.singleForbidRv.getChildAt(1).findViewById(R.id.forbid_remove).performClick();
        await(() -> texts(screen.mBinding.groupForbidRv).equals(List.of("Caz", "Unmute")));
        assertFalse(group(groupId).getAsJsonObject("forbid").has("10002"));
    }

    @Test
    public void theOwnerDisbandsTheGroup() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0], "10002");
        // The empty callback is enough: the call stores the group locally, and the end of the test
        // relies on that copy existing first.
        AppSession.getInstance().getGroupInfo(groupId, new GroupInfoCallback() {
            @Override
            public void onGroupInfo(GroupEntity group) {
            }

            @Override
            public void onGroupState(GroupEntity group, int groupStatus) {
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        await(() -> ContactDaoManager.getInstance().getGroup(ME, groupId) != null);
        GroupChatManageActivity screen = open(groupId, 2, false);
        screen.mBinding.groupQuitTv.performClick();
        GroupSetManagerActivityTest.confirmPopup();
        // Disbanding deletes the server record first; the local copy then goes, and the app
        // returns to the main screen.
        await(() -> group(groupId) == null);
        await(() -> ContactDaoManager.getInstance().getGroup(ME, groupId) == null);
        assertEquals("com.pelsavia.im.activity.MainActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(ContactDaoManager.getInstance().getGroup(ME, groupId));
    }
}
