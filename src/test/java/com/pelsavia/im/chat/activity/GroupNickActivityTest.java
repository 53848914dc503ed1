/*
 * Tests the nickname editor in both modes chosen by the isChangeGroupName extra: renaming a group,
 * and setting the signed-in user's own nickname within a group. Each test edits the input, presses
 * save, waits for the screen to finish, then checks the server's group record and the content
 * extra handed back.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GroupNickActivityTest extends GroupFixture {
    /**
     * content pre-fills the input; groupName set to true selects group-name mode.
     */
    private static GroupNickActivity open(String groupId, String content, boolean groupName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNickActivity.class)
                .putExtra("chatId", groupId).putExtra("content", content).putExtra("isChangeGroupName", groupName);
        return Robolectric.buildActivity(GroupNickActivity.class, intent).setup().get();
    }

    @Test
    public void savesTheGroupNameAndHandsItBack() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0], "10002");
        GroupNickActivity screen = open(groupId, "G" + groupId, true);
        // Save stays hidden while the input still equals the content it was opened with.
        assertEquals("save hidden while unchanged", View.GONE, screen.mTvRightSubTitle.getVisibility());
        screen.mBinding.nicknameInput.setText("Renamed");
        // "Renamed" has 7 characters, so the counter reads 7 against the 30 limit.
        assertEquals("7/30", screen.mBinding.noticeCount.getText().toString());
        screen.mTvRightSubTitle.performClick();
        await(screen::isFinishing);
        assertEquals("Renamed", group(groupId).get("name").getAsString());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals("Renamed", Shadows.shadowOf(screen).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void anEmptyNicknameFallsBackToMyNameAndQuotesAreDropped() throws Exception {
        signInAsAlice();
        // 10002 owns this group and 10001 is a plain member, so the nickname is saved by someone
        // who is not the owner.
        String groupId = newGroup("10002", new String[0], ME);
        GroupNickActivity screen = open(groupId, "", false);
        screen.mBinding.nicknameInput.setText("it's");
        // The input drops the apostrophe as the text is set, turning "it's" into "its".
        assertEquals("its", screen.mBinding.nicknameInput.getText().toString());
        // Saving an empty input stores the nickname set at sign-in, keyed by uid under nicknames,
        // instead of an empty value.
        screen.mBinding.nicknameInput.setText("");
        screen.mTvRightSubTitle.performClick();
        await(screen::isFinishing);
        assertEquals("Ally", group(groupId).getAsJsonObject("nicknames").get(ME).getAsString());
        assertTrue(Shadows.shadowOf(screen).getResultIntent().getStringExtra("content").equals("Ally"));
    }
}
