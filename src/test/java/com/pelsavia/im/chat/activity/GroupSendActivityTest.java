/*
 * Exercises the broadcast composer against the shared stub server. Each test opens the composer
 * through its intent factory, picks recipients in the real contact picker, adds text or an
 * attachment, presses send, and then reads the newest task in the server's "groupSendTasks" table.
 * Attachments come from the gallery, by answering its ACTION_GET_CONTENT request with a file Uri,
 * or from the file selector, by answering with a "pathList" extra. Each controller opened is kept
 * and destroyed after its test. One test turns off the user's upload rights and restores them in a
 * finally block.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.im.chat.api.GroupSendMessagesApi;
import com.pelsavia.imsdk.contact.activity.ContactInviteNewActivity;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupSendActivityTest extends NoticeSendFixture {
    @Before
    public void setUp() throws Exception {
        signInFully();
    }

    /**
     * Holds every composer built by compose so that tearDown can reach each one; JUnit makes a new
     * test object per test, so the list starts empty each time.
     */
    private final List<ActivityController<GroupSendActivity>> opened = new ArrayList<>();

    /** The screens go as the system ends them, so their upload listeners leave the shared UploadManager. */
    @After
    public void tearDown() {
        opened.forEach(ActivityController::destroy);
    }

    private GroupSendActivity compose() {
        return compose(null);
    }

    /** The screen for a new label, or to send again to a record's label as the list opens it. */
    private GroupSendActivity compose(GroupSendMessagesApi.Result.RecordsBean record) {
        // A null record gives a composer for a new label; setup resumes the screen before it is
        // returned.
        ActivityController<GroupSendActivity> controller = Robolectric.buildActivity(GroupSendActivity.class,
                GroupSendActivity.createIntent(RuntimeEnvironment.getApplication(), record)).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Picks the recipients as the user does: long press on the add cell, tick in the picker, Done. */
    private static void pick(GroupSendActivity screen, String... names) {
        // The add cell is the adapter's last item, at index itemCount - 1. Its long press starts
        // the picker for a result, and the next line takes that request off the shadow's queue.
        screen.mBinding.memberRv.getChildAt(screen.memberAdapter.getItemCount() - 1).performLongClick();
        Intent launched = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker is built from the exact intent the composer launched, so it gets the same
        // extras as a real launch.
        ContactInviteNewActivity picker = Robolectric.buildActivity(ContactInviteNewActivity.class, launched).setup().get();
        for (String name : names) {
            // Every row whose name matches is clicked. The child at i is taken as adapter position
            // i, which holds while the list is unscrolled.
            for (int i = 0; i < picker.adapter.getData().size(); i++) {
                if (name.equals(picker.adapter.getItem(i).name)) {
                    picker.mBinding.contactRv.getChildAt(i).performClick();
                }
            }
        }
        // The title bar's right text acts as Done and sets the picker's result intent. That intent
        // goes back to the composer as RESULT_OK, keyed by the original request.
        picker.mTvRightSubTitle.performClick();
        shadowOf(screen).receiveResult(launched, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Picks the file in the gallery through the attachment menu that button opens. */
    private static void galleryPick(GroupSendActivity screen, android.view.View button, File file) throws Exception {
        button.performClick();
        // The attachment menu is a dialog that can show after the click, so the test polls for it
        // before clicking the first row of its list.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.pelsavia.base.R.id.list)).getChildAt(0).performClick();
        // The gallery request can be queued after the click, so the poll only peeks and the
        // request is taken once it is there.
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Writes a real 40×30 PNG, so decoding and making the thumbnail get a valid image.
     */
    private static File png() throws Exception {
        File image = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    /** The newest broadcast the server holds. */
    private static JsonObject lastTask() {
        // Locks the store while reading it. The last entry iterated is taken as the newest,
        // because Gson's JsonObject keeps insertion order. An empty table gives null.
        synchronized (server.store) {
            JsonObject last = null;
            for (Map.Entry<String, JsonElement> e : server.store.table("groupSendTasks").entrySet()) {
                last = e.getValue().getAsJsonObject();
            }
            return last;
        }
    }

    private static int tasks() {
        synchronized (server.store) {
            // Counted under the same store lock as lastTask.
            return server.store.table("groupSendTasks").size();
        }
    }

    @Test
    public void aTextGoesToANewLabelOfFriendsAndGroups() throws Exception {
        GroupSendActivity screen = compose();
        pick(screen, "Bobby", "Team");
        // Bobby is the friend 10002 and Team is the group 20001 in the stub data, so one of each
        // kind becomes a member.
        assertEquals(2, screen.memberAdapter.getData().size());
        screen.mBinding.labelEdt.setText("weekly");
        screen.mBinding.textEdt.setText("meeting at 10");
        // Counting before the send checks for exactly one new task, since other tests add tasks to
        // the same shared store.
        int before = tasks();
        screen.mBinding.sendTv.performClick();
        // The send is asynchronous: the test waits for the screen to finish, then checks its
        // result code and the stored task.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(before + 1, tasks());
        JsonObject task = lastTask();
        assertEquals(0, task.get("mtype").getAsInt());
        // The task body is itself a JSON string, so it is parsed again. With mtype 0 its content
        // field holds the typed text.
        assertEquals("meeting at 10", JsonParser.parseString(task.get("body").getAsString()).getAsJsonObject().get("content").getAsString());
        assertEquals(2, task.getAsJsonArray("members").size());
        awaitToast("Broadcast sent");
    }

    @Test
    public void nothingIsSentWithoutMembersOrContent() throws Exception {
        GroupSendActivity screen = compose();
        screen.mBinding.textEdt.setText("no one to tell");
        int before = tasks();
        // With text but no members, the send must do nothing.
        screen.mBinding.sendTv.performClick();
        pick(screen, "Caz");
        // With members but only spaces as text, the send still does nothing: whitespace counts as
        // empty.
        screen.mBinding.textEdt.setText("  ");
        screen.mBinding.sendTv.performClick();
        // In attachment mode with nothing attached, the send is refused too.
        screen.mBinding.attachRb.performClick();
        screen.mBinding.sendTv.performClick();
        // Any request would be asynchronous, so a fixed pause gives a wrong send time to reach the
        // server before the counts are compared.
        Thread.sleep(300);
        assertFalse(screen.isFinishing());
        assertEquals(before, tasks());
    }

    @Test
    public void aFilePickedInTheSelectorIsUploadedAndSent() throws Exception {
        GroupSendActivity screen = compose();
        pick(screen, "Caz");
        screen.mBinding.attachRb.performClick();
        screen.mBinding.addAttachIv.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ViewGroup) menu.findViewById(com.pelsavia.base.R.id.list)).getChildAt(1).performClick();
        Intent selector = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FileSelectorActivity.class.getName(), selector.getComponent().getClassName());

        File file = File.createTempFile("minutes", ".pdf");
        Files.writeString(file.toPath(), "minutes of the meeting");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        // The selector answers with a list of paths under "pathList"; a single path is given here.
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));
        assertEquals(file.getName(), screen.mBinding.fileNameTv.getText().toString());
        // The suffix label is the file's extension in upper case: minutes….pdf shows PDF.
        assertEquals("PDF", screen.mBinding.fileSuffixTv.getText().toString());

        screen.mBinding.sendTv.performClick();
        await(screen::isFinishing);
        // The body names the file, gives its length in bytes (22 for the ASCII text written) and a
        // path ending in its name.
        JsonObject body = JsonParser.parseString(lastTask().get("body").getAsString()).getAsJsonObject();
        assertEquals(MsgBean.TYPE_FILE, lastTask().get("mtype").getAsInt());
        assertEquals(file.getName(), body.get("name").getAsString());
        assertEquals(file.length(), body.get("size").getAsLong());
        assertTrue(body.get("path").getAsString().endsWith("/" + file.getName()));
    }

    @Test
    public void anImagePickedInTheGalleryIsSentWithItsThumbnail() throws Exception {
        GroupSendActivity screen = compose();
        pick(screen, "Bobby");
        screen.mBinding.attachRb.performClick();
        File image = png();
        galleryPick(screen, screen.mBinding.addAttachIv, image);
        // The picked image is processed asynchronously, so the test waits for mediaType to reach 1
        // before sending.
        await(() -> screen.mediaType == 1);
        screen.mBinding.sendTv.performClick();
        await(screen::isFinishing);
        JsonObject body = JsonParser.parseString(lastTask().get("body").getAsString()).getAsJsonObject();
        assertEquals(MsgBean.TYPE_IMAGE, lastTask().get("mtype").getAsInt());
        assertTrue(body.get("name").getAsString().endsWith("/" + image.getName()));
        // iImg refers to the generated thumbnail, whose name contains thumb_.
        assertTrue(body.get("iImg").getAsString().contains("thumb_"));
    }

    @Test
    public void aVideoWithoutACoverGoesAsAFileAndAnImagePickedNextIsSentAsAnImageAtOnce() throws Exception {
        // A record as the list hands it over: its label comes from an earlier broadcast to 10003.
        // The composer therefore opens with a recipient, and no picker is needed.
        GroupSendMessagesApi.Result.RecordsBean record = new GroupSendMessagesApi.Result.RecordsBean();
        record.labelId = Long.parseLong(broadcast("earlier", "[\"10003\"]", "[]")[0]);
        record.userUidList = List.of("10003");
        GroupSendActivity screen = compose(record);
        screen.mBinding.attachRb.performClick();
        File video = File.createTempFile("clip", ".mp4"); // no frame can be read: no cover
        Files.writeString(video.toPath(), "not a video");
        galleryPick(screen, screen.mBinding.addAttachIv, video);
        // Without a cover the video is shown as a file, with its name in the file row.
        await(() -> video.getName().equals(screen.mBinding.fileNameTv.getText().toString()));
        // The reselect button opens the same gallery flow and replaces the video with an image.
        galleryPick(screen, screen.mBinding.attachReselect, png());
        screen.mBinding.sendTv.performClick(); // before the image's compression answers
        await(screen::isFinishing);
        // The type follows the last pick even though the send came before compression finished.
        assertEquals(MsgBean.TYPE_IMAGE, lastTask().get("mtype").getAsInt());
    }

    @Test
    public void withoutUploadRightsNoAttachmentMenuOpens() throws Exception {
        // The store keeps the rights as string values on the user record; both the file right and
        // the image-video right are set to "false".
        synchronized (server.store) {
            server.store.user(uid).addProperty("upFile", "false");
            server.store.user(uid).addProperty("upImageVideoFile", "false");
        }
        try {
            GroupSendActivity screen = compose();
            screen.mBinding.attachRb.performClick();
            screen.mBinding.addAttachIv.performClick();
            awaitToast("You may not send attachments");
        } finally {
            synchronized (server.store) {
                server.store.user(uid).remove("upFile");
                server.store.user(uid).remove("upImageVideoFile");
            }
        }
    }
}
