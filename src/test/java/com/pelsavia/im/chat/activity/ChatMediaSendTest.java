/*
 * Checks that the single chat's input bar sends a picture, a video, a file and a voice note to
 * bob, each one first uploaded to the file store. Each test opens the chat with 10002 while a
 * RawLink signed in as bob listens. The test feeds the page the result of the picker it launched
 * (or calls the voice callback directly) and then uses sentToBob, which waits until the page's
 * last message of the expected type is marked sent and returns the message bob received. The
 * checks then look at filePath and at the content JSON: the URL, the name and size, or the
 * duration in whole seconds.
 */
package com.pelsavia.im.chat.activity;

import static com.pelsavia.im.chat.activity.SingleChatActivityTest.last;
import static com.pelsavia.im.chat.activity.SingleChatActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.im.chat.FilesFixture;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The chat's input bar sends a picture, a file and a voice recording, each uploaded first. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaSendTest extends FilesFixture {
    /** Waits until the page's last message, of this type, is stored; returns what bob received. */
    private static JsonObject sentToBob(SingleChatActivity page, RawLink bob, int type) throws Exception {
        // All three conditions are needed: the last message may still be the previous send or may
        // still be uploading.
        await(() -> last(page) != null && last(page).getMessageType() == type && last(page).getSendStatus() == MsgBean.STATUS_SENT);
        // Takes the next "message" bob received, and the type check confirms it is the one just
        // sent.
        JsonObject got = bob.next("message").getAsJsonObject();
        assertEquals(type, got.get("messageType").getAsInt());
        return got;
    }

    @Test
    public void aPictureOrVideoPickedIsSentWithItsUploadedUrl() throws Exception {
        signInWithProfile();
        try (RawLink bob = new RawLink("token-bob")) {
            SingleChatActivity page = open(SingleChatActivity.class, "10002", "Bobby");
            page.mBinding.chatBottomBar.imageMenuIcon.performClick();
            // The image icon starts a picker for a result; waiting for it avoids reading the
            // shadow before the launch.
            await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
            Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
            File image = File.createTempFile("photo", ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                // A real 40×30 PNG is written so that the image can be decoded and uploaded.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Delivers the file's URI as though the gallery returned it.
            shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

            JsonObject got = sentToBob(page, bob, MsgBean.TYPE_IMAGE);
            String url = got.get("filePath").getAsString();
            // The uploaded URL lives under the server's /file/ path and keeps the local file name
            // as its last segment.
            assertTrue(url, url.startsWith(server.httpUrl() + "/file/") && url.endsWith("/" + image.getName()));
            assertTrue(got.get("content").getAsString().contains(url));

            // A video picked is sent as a video, with its length (once the menu's debounce has passed).
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // The same image icon is used for a video; the type comes from the file picked.
            page.mBinding.chatBottomBar.imageMenuIcon.performClick();
            await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
            File video = File.createTempFile("clip", ".mp4");
            // Three bytes are enough, because the duration comes from the metadata registered on
            // the next line and not from decoding.
            Files.write(video.toPath(), new byte[] {1, 2, 3});
            // Robolectric's retriever returns "5000" for this path, so 5000 ms is reported as 5 in
            // the content.
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
            JsonObject clip = sentToBob(page, bob, MsgBean.TYPE_VIDEO);
            assertEquals(5, JsonParser.parseString(clip.get("content").getAsString()).getAsJsonObject().get("duration").getAsInt());
        }
    }

    @Test
    public void aFileChosenIsSentWithItsNameAndSize() throws Exception {
        signInWithProfile();
        try (RawLink bob = new RawLink("token-bob")) {
            SingleChatActivity page = open(SingleChatActivity.class, "10002", "Bobby");
            // The file icon opens FileSelectorActivity, which returns its choice as a list of
            // paths in pathList.
            page.mBinding.chatBottomBar.fileMenuIcon.performClick();
            Intent selector = shadowOf(page).getNextStartedActivityForResult().intent;
            assertEquals(FileSelectorActivity.class.getName(), selector.getComponent().getClassName());
            File file = File.createTempFile("minutes", ".pdf");
            Files.writeString(file.toPath(), "minutes of the meeting");
            ArrayList<String> paths = new ArrayList<>();
            paths.add(file.getPath());
            shadowOf(page).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));

            JsonObject got = sentToBob(page, bob, MsgBean.TYPE_FILE);
            JsonObject content = JsonParser.parseString(got.get("content").getAsString()).getAsJsonObject();
            assertEquals(file.getName(), content.get("name").getAsString());
            // The content size equals the file's byte length; the name is the temp file's name.
            assertEquals(file.length(), content.get("size").getAsLong());
            assertTrue(got.get("filePath").getAsString().endsWith("/" + file.getName()));
        }
    }

    @Test
    public void aRecordedVoiceIsSentWithItsDuration() throws Exception {
        signInWithProfile();
        try (RawLink bob = new RawLink("token-bob")) {
            SingleChatActivity page = open(SingleChatActivity.class, "10002", "Bobby");
            File voice = File.createTempFile("voice_", ".m4a");
            Files.write(voice.toPath(), new byte[] {1, 2, 3});
            ShadowMediaMetadataRetriever.addMetadata(voice.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3200");
            // Calls the bar's send callback with the recorded file's path directly, skipping
            // recording.
            page.mBinding.chatBottomBar.chatListener.onAudioSend(voice.getPath());

            JsonObject got = sentToBob(page, bob, MsgBean.TYPE_VOICE);
            // 3200 ms becomes a duration of 4, so a partial second counts as a whole one.
            assertEquals(4, JsonParser.parseString(got.get("content").getAsString()).getAsJsonObject().get("duration").getAsInt());
            assertTrue(got.get("filePath").getAsString().endsWith("/" + voice.getName()));
        }
    }
}
