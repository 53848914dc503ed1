/*
 * Tests FileSelectorActivity after a full sign-in. Opened from a chat's file button, it lists the
 * files received in that chat for ticking and returns their server paths. Its system-picker path
 * returns a local file's path unless the role's maxFileSize value rejects the file. It shows an
 * error when the result carries no file. The number of ticked files drives the header send
 * button's visibility and text.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavia.base.http.api.UserRoleAuthorityApi;
import com.pelsavia.im.chat.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest extends NoticeSendFixture {
    @Before
    public void setUp() throws Exception {
        signInFully();
    }

    @Test
    public void theChatsFileButtonListsTheFilesReceivedThereToTickAndReturn() throws Exception {
        // User 10003 sends plan.pdf to the signed-in uid; the wait on findMessage("10003", "f1")
        // shows the message is stored under that peer's chat.
        as("token-carol", "/message/send", "fp", "f1", "chatType", "0", "targetId", uid, "messageType", "5",
                "content", "{\"name\":\"plan.pdf\",\"size\":2048}", "filePath", "/file/7/plan.pdf");
        await(() -> unnamed.AppSession.getInstance().findMessage("10003", "f1") != null);
        SingleChatActivity chat = SingleChatActivityTest.open(SingleChatActivity.class, "10003", "Caz");
        chat.mBinding.chatBottomBar.fileMenuIcon.performClick();
        // The screen is built from the very intent the chat started for a result, so it gets the
        // chat's extras.
        FileSelectorActivity screen = Robolectric.buildActivity(FileSelectorActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        // The adapter holds two items, and the received files sit in the list child at index 1,
        // under ll_files.
        await(() -> screen.adapter.getData().size() == 2);
        LinearLayout received = screen.mBinding.rv.getChildAt(1).findViewById(R.id.ll_files);
        assertEquals("plan.pdf", ((TextView) received.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The send button is invisible, not gone, until a file is ticked; one tick makes it read
        // "Send (1)".
        assertEquals(View.INVISIBLE, screen.headerSendButton.getVisibility());

        received.getChildAt(0).performClick();
        assertEquals("Send (1)", screen.headerSendButton.getText().toString());
        screen.headerSendButton.performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The returned path is the server filePath from the message, not a local file.
        assertEquals(Collections.singletonList("/file/7/plan.pdf"), shadow.getResultIntent().getStringArrayListExtra("pathList"));
    }

    @Test
    public void aFilePickedElsewhereIsReturnedUnlessTooLarge() throws Exception {
        FileSelectorActivity screen = Robolectric.buildActivity(FileSelectorActivity.class).setup().get();
        File file = File.createTempFile("notes", ".txt");
        Files.writeString(file.toPath(), "hello");
        screen.openFilePicker();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The limit is read from the saved role authority when the picked file comes back, so
        // saving a new value between the two results changes the outcome. With "0" the five-byte
        // file is refused with a toast and the screen stays open; with "1" it is accepted and the
        // screen finishes.
        UserRoleAuthorityApi.UserRoleAuthorityBean limits = new UserRoleAuthorityApi.UserRoleAuthorityBean();
        limits.maxFileSize = new UserRoleAuthorityApi.ConfigItem();
        limits.maxFileSize.configValue = "0";
        UserManager.getInstance().saveRoleAuthority(limits);
        // The same pick intent is answered twice with the file's URI, and each answer is handled
        // as a fresh result.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        awaitToast(screen.getString(R.string.ps_select_above_max_size));
        assertFalse(screen.isFinishing());

        limits.maxFileSize.configValue = "1";
        UserManager.getInstance().saveRoleAuthority(limits);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(screen.isFinishing());
        assertEquals(file.getPath(), shadowOf(screen).getResultIntent().getStringArrayListExtra("pathList").get(0));
    }

    @Test
    public void aPickWithoutAFileIsRefused() throws Exception {
        FileSelectorActivity screen = Robolectric.buildActivity(FileSelectorActivity.class).setup().get();
        screen.openFilePicker();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A RESULT_OK with an empty intent has no data URI, which brings the invalid-file toast
        // and keeps the screen open.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent());
        awaitToast(screen.getString(R.string.chat_file_selector_error_invalid));
        assertFalse(screen.isFinishing());
    }
}
