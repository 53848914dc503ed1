/*
 * Drives the group info screen under Robolectric through three cases: changing the avatar by
 * picking and uploading an image, refusing a pick that is not an image, and renaming the group
 * through the name editor. Each outcome is checked on the screen, in the server's group record and
 * through the result code the screen reports. Every screen that open starts is kept in OPENED and
 * destroyed after each test.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest extends GroupFixture {
    /**
     * Controllers for the screens opened by the current test; tearDown destroys them and empties
     * the list.
     */
    private static final List<ActivityController<GroupInfoActivity>> OPENED = new ArrayList<>();

    /** The screens end, so their listeners leave the shared UploadManager before other tests upload. */
    @After
    public void tearDown() {
        OPENED.forEach(ActivityController::destroy);
        OPENED.clear();
    }

    private static GroupInfoActivity open(String groupId) throws InterruptedException {
        // The intent carries a stale name and an empty avatar, so waiting until the screen shows
        // "G" plus the id proves the group was loaded from the server before the test acts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("chatId", groupId)
                .putExtra("groupName", "old name").putExtra("groupAvatar", "");
        ActivityController<GroupInfoActivity> controller = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup();
        OPENED.add(controller);
        GroupInfoActivity screen = controller.get();
        await(() -> screen.mBinding.groupName.getText().toString().equals("G" + groupId));
        return screen;
    }

    @Test
    public void aPickedImageIsUploadedAndBecomesTheGroupAvatar() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0], "10002");
        GroupInfoActivity screen = open(groupId);
        // Writes a 64x64 PNG into the public Pictures folder so the avatar click below has an
        // image file to pick.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "avatar.png"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.mBinding.groupInfoAvatarLayout.performClick();
        // The upload and the group update happen asynchronously, so the test polls the record
        // until the avatar field appears.
        await(() -> group(groupId).has("avatar"));
        String url = group(groupId).get("avatar").getAsString();
        // The stored URL must lie under this server's file route; the URL doubles as the assertion
        // message.
        assertTrue(url, url.startsWith(server.httpUrl() + "/file/"));
        await(() -> url.equals(screen.groupAvatar));
        assertNotNull(screen.mBinding.groupInfoAvatar.getDrawable());
        // Finishing the screen lets the test read the result it set after the change.
        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aPickThatIsNoImageIsRefused() throws Exception {
        signInAsAlice();
        GroupInfoActivity screen = open(newGroup(ME, new String[0]));
        LocalMedia video = new LocalMedia();
        video.setMimeType("video/mp4");
        // Calls the picker callback directly with a video item, so no picker runs; wrapping
        // List.of in an ArrayList hands the callback a mutable list.
        new AvatarPickCallback(screen).onResult(new ArrayList<>(List.of(video)));
        // Runs the queued main-thread work so a toast posted from the callback is shown before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not update, pick an image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renamesTheGroupThroughTheNameEditorAndTheChatBeneathShowsIt() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0], "10002");
        // The chat is opened first so the test can check that the rename reaches a chat screen
        // that is already open.
        GroupChatActivity chat = GroupChatActivityTest.open(groupId);
        GroupInfoActivity screen = open(groupId);
        screen.mBinding.groupInfoNameLayout.performClick();
        // peek leaves the intent queued; getNextStartedActivity below takes it to build the
        // editor.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        assertEquals("G" + groupId, started.getStringExtra("content"));
        GroupNickActivity editor = Robolectric.buildActivity(GroupNickActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        editor.mBinding.nicknameInput.setText("Team two");
        editor.mTvRightSubTitle.performClick();
        await(editor::isFinishing);
        // Robolectric does not pass results between activities, so the editor's result intent is
        // handed to the info screen by hand, paired with the original request.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Team two", screen.mBinding.groupName.getText().toString());
        assertEquals("Team two", group(groupId).get("name").getAsString());
        // The chat title is the name plus the member count: owner 10001 and member 10002 give
        // "(2)".
        await(() -> chat.nicknameTv.getText().toString().equals("Team two(2)"));
        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
