/*
 * Tests the profile screen shown to a non-member for a group reached through a shared code. open
 * fetches the group's code over a raw link with a separate token, resolves it, and starts the
 * screen with the resolved data, as the code reader would. One test joins a group that needs
 * verification, which files an application with a reason and leaves membership unchanged; the
 * other joins an open group at once and lands in its chat.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsavia.base.http.api.QrCodeResolverApi;

import java.util.List;
import java.util.Map;

import chat.cekrpqgi.yvaol830c9.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupProfileActivityTest extends GroupFixture {
    /** Opened with the group a member's shared code stands for, as the code's reader opens it. */
    private static GroupProfileActivity open(String groupId) throws Exception {
        JsonElement data;
        // Both requests go over their own link with a separate token, which try-with-resources
        // closes afterwards.
        try (RawLink bob = new RawLink("token-bob")) {
            String code = bob.request("/group/qrcode", "groupId", groupId).getAsString();
            data = bob.request("/group/qrcode/resolve", "code", code);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class)
                .putExtra("groupInfo", new Gson().fromJson(data, QrCodeResolverApi.GroupData.class));
        return Robolectric.buildActivity(GroupProfileActivity.class, intent).setup().get();
    }

    @Test
    public void aGroupAskingForVerificationGetsTheReason() throws Exception {
        signInAsAlice();
        String groupId = newGroup("10002", new String[0], "10003");
        // The record is changed in place after creation; needVerify makes joining a request
        // instead of an immediate join.
        group(groupId).addProperty("needVerify", true);
        GroupProfileActivity screen = open(groupId);
        assertEquals("G" + groupId, screen.mBinding.groupInfoLayout.groupSettingNameTv.getText().toString());
        // Members 10002 and 10003 are listed by display name, in member order.
        assertEquals(List.of("Bobby", "Caz"), texts(screen.mBinding.groupInfoLayout.chatGroupInfoRv));
        // A non-member is offered join but not quit.
        assertEquals(View.VISIBLE, screen.mBinding.joinGroupTv.getVisibility());
        assertEquals(View.GONE, screen.mBinding.groupQuitTv.getVisibility());
        screen.mBinding.joinGroupTv.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("I work here");
        GroupSetManagerActivityTest.confirmPopup();
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.group_join_waiting_agree_tip), ShadowToast.getTextOfLatestToast());
        boolean applied = false;
        // Scans every application for one matching this group, this applicant and the typed
        // reason.
        for (Map.Entry<String, JsonElement> e : server.store.table("groupApplies").entrySet()) {
            JsonObject apply = e.getValue().getAsJsonObject();
            applied |= apply.get("groupId").getAsString().equals(groupId) && apply.get("beInviteUserId").getAsString().equals(ME)
                    && apply.get("applyDesc").getAsString().equals("I work here");
        }
        assertTrue(applied);
        assertTrue(!isMember(groupId, ME));
    }

    @Test
    public void anOpenGroupIsJoinedAndItsChatOpens() throws Exception {
        signInAsAlice();
        // No needVerify, so joining makes the user a member at once.
        String groupId = newGroup("10002", new String[0]);
        GroupProfileActivity screen = open(groupId);
        screen.mBinding.joinGroupTv.performClick();
        await(() -> isMember(groupId, ME));
        await(screen::isFinishing);
        // The chat screen is started with the group id as chatId.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getStringExtra("chatId"));
    }
}
