/*
 * Tests the group settings screen for what each role sees and for a switch the server refuses,
 * then exercises AppSession's member removal and invite. Each test signs in as alice, creates a
 * group through the fixture with newGroup, and changes the group's record on the server through
 * group(groupId). It then opens GroupChatSettingActivity or calls AppSession directly and checks
 * views, intents and the server store.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import chat.cekrpqgi.yvaol830c9.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActionCallback;
import unnamed.AppSession;

/** The rules the chat settings keep: what a role sees, a refused switch, who may remove and invite whom. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsRulesTest extends GroupFixture {
    @Test
    public void aPlainMemberSeesNoManageRowNoRemoveTileAndNoHiddenQrCode() throws Exception {
        signInAsAlice();
        String groupId = newGroup("10002", new String[0], ME);
        // In this setup, alice sees neither the manage row nor the QR code row.
        GroupChatSettingActivity screen = GroupChatSettingActivityTest.open(groupId);
        assertEquals(View.GONE, screen.mBinding.groupChatManagerLayout.getVisibility());
        assertEquals(View.GONE, screen.mBinding.groupInfoQrCodeLayout.getVisibility());
        // Two member names and one tile with no text; nothing else is offered to her.
        assertEquals(List.of("Bobby", "Ally", ""), texts(screen.mBinding.groupInfoLayout.chatGroupInfoRv));
        // The member count is left blank here, whereas the manage case below shows group_count
        // with "2".
        assertEquals("", screen.mBinding.groupInfoLayout.chatGroupCount.getText().toString());
    }

    @Test
    public void theManageScreenGetsMuteAllNotDoNotDisturb() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0], "10002");
        // With all members muted on the server, the manage screen must be told isAllForbid instead
        // of anything about do-not-disturb.
        group(groupId).addProperty("allShut", true);
        GroupChatSettingActivity screen = GroupChatSettingActivityTest.open(groupId);
        assertEquals(screen.getString(R.string.group_count, "2"), screen.mBinding.groupInfoLayout.chatGroupCount.getText().toString());
        screen.mBinding.groupChatManagerLayout.performClick();
        Intent manage = shadowOf(screen).getNextStartedActivity();
        assertTrue(manage.getBooleanExtra("isAllForbid", false));
    }

    @Test
    public void aRefusedSwitchIsPutBack() throws Exception {
        signInAsAlice();
        String groupId = newGroup("10002", new String[0], ME);
        GroupChatSettingActivity screen = GroupChatSettingActivityTest.open(groupId);
        // Removing alice from the members after the screen has loaded makes the server refuse the
        // next switch change.
        group(groupId).getAsJsonArray("members").remove(new JsonPrimitive(ME));
        screen.mBinding.groupSettingUpSwitch.performClick();
        // The refusal shows a toast and turns the switch back to unchecked.
        await(() -> ShadowToast.getLatestToast() != null && !screen.mBinding.groupSettingUpSwitch.isChecked());
    }

    @Test
    public void onlyLowerRolesAreRemovedAndAVerifiedGroupTakesApplications() throws Exception {
        signInAsAlice();
        String groupId = newGroup("10002", new String[] {ME}, "10003");
        // needVerify makes an invite by a non-admin become an application instead of a membership.
        group(groupId).addProperty("needVerify", true);
        List<String> outcomes = new ArrayList<>();
        // Records "ok" or the failure code, so both outcomes of the removals can be checked in
        // order.
        ActionCallback record = new ActionCallback() {
            @Override
            public void onSuccess() {
                outcomes.add("ok");
            }

            @Override
            public void onFail(int code, String message) {
                outcomes.add(String.valueOf(code));
            }
        };
        AppSession.getInstance().removeGroupMembers(groupId, new ArrayList<>(List.of("10002")), record);
        await(() -> outcomes.size() == 1);
        AppSession.getInstance().removeGroupMembers(groupId, new ArrayList<>(List.of("10003")), record);
        await(() -> outcomes.size() == 2);
        // Removing 10002 is refused with code 403, while removing 10003 succeeds.
        assertEquals(List.of("403", "ok"), outcomes);
        assertTrue(isMember(groupId, "10002") && !isMember(groupId, "10003"));

        // Once alice is no longer an admin, her invite of 10003 does not add the member and leaves
        // one waiting application.
        group(groupId).getAsJsonArray("admins").remove(new JsonPrimitive(ME));
        AppSession.getInstance().inviteGroupMembers(groupId, new ArrayList<>(List.of("10003")), record);
        await(() -> outcomes.size() == 3);
        assertFalse(isMember(groupId, "10003"));
        assertEquals(1, applications(groupId, "10003"));
    }

    /** The waiting applications of the group for uid. */
    private static int applications(String groupId, String uid) {
        // Counts the entries in groupApplies whose groupId and beInviteUserId both match; the
        // ternary adds 1 or 0 per entry.
        int n = 0;
        for (Map.Entry<String, JsonElement> e : server.store.table("groupApplies").entrySet()) {
            n += e.getValue().getAsJsonObject().get("groupId").getAsString().equals(groupId)
                    && e.getValue().getAsJsonObject().get("beInviteUserId").getAsString().equals(uid) ? 1 : 0;
        }
        return n;
    }
}
