/*
 * Drives FileDetailActivity under Robolectric against the test server. Each test uploads bytes,
 * has another user send them as a file message to group 20001, and then opens the detail page for
 * that message's fp. The tests check the labels before and after a download, and the viewer intent
 * the same button fires once the file is local. They also check decryption of an encrypted upload,
 * forwarding through the header menu into ContactsSelectActivity, and how a task left stopped or
 * failed in the downloader's database is resumed or restarted. signInAndReceive has to run before
 * open, because the page looks the message up by fp in chat 20001.
 */
package com.pelsavia.im.chat.activity;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.orm.DbEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelsavia.im.chat.FilesFixture;
import com.pelsavia.im.chat.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.AppSession;

@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityTest extends FilesFixture {
    /**
     * Upload content that the tests compare byte for byte: 300,000 bytes, each holding the low
     * eight bits of its index, so the values run 0 to 255 and repeat (index 256 holds 0, index 300
     * holds 44).
     */
    private static final byte[] REPORT = new byte[300_000];

    static {
        for (int i = 0; i < REPORT.length; i++) {
            REPORT[i] = (byte) i;
        }
    }

    /**
     * One button does both jobs. The first click downloads; once localFileExists is set, the label
     * turns to the open text and the bar reads 100, and a second click fires ACTION_VIEW.
     */
    @Test
    public void aFileMessageIsShownDownloadedAndOpenedWithTheDevicesViewer() throws Exception {
        String fp = signInAndReceive("report.pdf", REPORT);
        FileDetailActivity page = open(fp);
        assertEquals("report.pdf", page.mBinding.tvFileName.getText().toString());
        assertEquals("PDF", page.mBinding.tvFileExtension.getText().toString());
        assertEquals(label(page, R.string.chat_file_detail_bt_download), page.mBinding.tvDownloadProgress.getText().toString());

        page.mBinding.btDownload.performClick();
        awaitWithClock(() -> page.localFileExists);
        assertEquals(label(page, R.string.chat_file_detail_bt_open), page.mBinding.tvDownloadProgress.getText().toString());
        assertEquals(100, page.mBinding.pbDownloadProgress.getProgress());
        // Reads back the path the page stored on the message, so the assertion covers the whole
        // downloaded content and not only the flag.
        assertArrayEquals(REPORT, Files.readAllBytes(new File(AppSession.getInstance().findMessage("20001", fp).getLocalFilePath()).toPath()));

        page.mBinding.btDownload.performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data URI's authority is the package name plus ".fileprovider", so the file reaches
        // the viewer through the app's own provider authority.
        assertEquals(page.getPackageName() + ".fileprovider", view.getData().getAuthority());
    }

    /**
     * The upload is the encrypted form of eleven plain bytes. The test waits until the message's
     * local path ends in "dec_minutes.txt" and then expects exactly the plain bytes there.
     */
    @Test
    public void anEncryptedFileIsDecryptedOnceDownloaded() throws Exception {
        byte[] plain = "the minutes".getBytes(StandardCharsets.UTF_8);
        String fp = signInAndReceive("minutes.txt", encrypted(plain));
        FileDetailActivity page = open(fp);
        page.mBinding.btDownload.performClick();
        // String.valueOf turns a still-null path into "null", so the wait keeps polling instead of
        // throwing.
        awaitWithClock(() -> String.valueOf(AppSession.getInstance().findMessage("20001", fp).getLocalFilePath()).endsWith("dec_minutes.txt"));
        assertArrayEquals(plain, Files.readAllBytes(new File(AppSession.getInstance().findMessage("20001", fp).getLocalFilePath()).toPath()));
    }

    /**
     * Forwarding runs end to end. The header icon opens a menu dialog whose forward item starts
     * the picker with the message's fp and isGroupMsg set. The picker, built from that very
     * intent, finds the contact by search and confirms, and the test then searches the server's
     * message table for the copy.
     */
    @Test
    public void theMenuForwardsTheFileThroughTheContactPicker() throws Exception {
        String fp = signInAndReceive("plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        FileDetailActivity page = open(fp);
        page.findViewById(R.id.header_right_icon_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_forward).performClick();
        Intent forward = shadowOf(page).getNextStartedActivity();
        assertEquals(fp, forward.getStringExtra("msgFp"));
        assertTrue(forward.getBooleanExtra("isGroupMsg", false));

        ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class, forward).setup().get();
        // loadCount reaching 3 is the sign that the picker has loaded, and it comes before the
        // search text is set.
        await(() -> picker.loadCount == 3);
        picker.mBinding.contactSearchEdt.setText("Caz");
        picker.mBinding.recListSearch.getChildAt(0).performClick();
        picker.completeView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        await(picker::isFinishing);
        // Any stored message to 10003 whose content names plan.txt sets copied; |= keeps a match
        // once found while the loop goes on over the rest.
        boolean copied = false;
        for (JsonElement msg : server.store.table("messages").asMap().values()) {
            copied |= "10003".equals(msg.getAsJsonObject().get("targetId").getAsString())
                    && msg.getAsJsonObject().get("content").getAsString().contains("plan.txt");
        }
        assertTrue(copied);
    }

    /**
     * Three pages over one message. The first has a completed download. The second comes after the
     * task is forced to STATE_STOP; it offers continue and completes again on click. The third
     * comes after STATE_FAIL; it offers a plain download, and the downloader record for the fp is
     * deleted.
     */
    @Test
    public void aStoppedDownloadContinuesAndAFailedOneStartsAgain() throws Exception {
        String fp = signInAndReceive("video.bin", REPORT);
        FileDetailActivity first = open(fp);
        first.mBinding.btDownload.performClick();
        awaitWithClock(() -> first.localFileExists);

        // Each page built after leaveTaskIn reads the changed task and the cleared path during its
        // own setup.
        leaveTaskIn(fp, IEntity.STATE_STOP);
        FileDetailActivity stopped = open(fp);
        assertEquals(label(stopped, R.string.chat_file_detail_bt_continue), stopped.mBinding.tvDownloadProgress.getText().toString());
        assertEquals(View.VISIBLE, stopped.mBinding.areaTvProgress.getVisibility());
        stopped.mBinding.btDownload.performClick();
        awaitWithClock(() -> stopped.localFileExists);

        leaveTaskIn(fp, IEntity.STATE_FAIL);
        FileDetailActivity failed = open(fp);
        assertEquals(label(failed, R.string.chat_file_detail_bt_download), failed.mBinding.tvDownloadProgress.getText().toString());
        await(() -> DbEntity.findFirst(DownloadEntity.class, "str=?", fp) == null);
    }

    /** As if the app had closed with the file's task in this state and its file gone. */
    private static void leaveTaskIn(String fp, int state) throws Exception {
        // The downloader record is found by its str column equal to the message fp, so a download
        // must have run first; with none, findFirst gives null and the next line throws.
        DownloadEntity task = DbEntity.findFirst(DownloadEntity.class, "str=?", fp);
        task.setState(state);
        // update() writes the new state back to the database, so the next page opened sees it.
        task.update();
        // The file is removed and the message's local path cleared, so the page cannot treat the
        // file as already present.
        Files.deleteIfExists(new File(task.getFilePath()).toPath());
        AppSession.getInstance().updateLocalFilePath("20001", fp, null);
    }

    private static String label(FileDetailActivity page, int resId) {
        return page.getString(resId);
    }

    /** The file as the server keeps an encrypted one (see FileEncryption). */
    private static byte[] encrypted(byte[] plain) throws Exception {
        // The key is the SHA-256 of the package name, which is 32 bytes, so the cipher is AES-256.
        // The output is the six ASCII bytes of "PSENC1", then the 12-byte IV, then the ciphertext
        // with a 16-byte GCM tag (128 bits) on its end. For the eleven bytes of "the minutes" that
        // is 6 + 12 + 11 + 16 = 45 bytes.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(RuntimeEnvironment.getApplication().getPackageName().getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[12];
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("PSENC1".getBytes(StandardCharsets.US_ASCII));
        out.write(iv);
        out.write(cipher.doFinal(plain));
        return out.toByteArray();
    }

    /** Signs in (storage access granted, room on the device), uploads the file and has bob send it to the group Team; its fp once held. */
    static String signInAndReceive(String name, byte[] bytes) throws Exception {
        // Grants internet, storage and video-read permissions up front. It also registers
        // free-space figures for the files directory (1,000,000 blocks, with 500,000 free and
        // available), so a space check sees room.
        signInWithProfile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(INTERNET, READ_EXTERNAL_STORAGE, READ_MEDIA_VIDEO, WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1_000_000, 500_000, 500_000);
        String url;
        Request upload = new Request.Builder().url(server.httpUrl() + "/file/upload?name=" + name)
                .post(RequestBody.create(bytes, MediaType.get("application/octet-stream"))).build();
        // Posts the raw bytes; the "data" field of the reply's JSON is the URL that the message's
        // filePath then carries, and try-with-resources closes the response.
        try (Response reply = new OkHttpClient().newCall(upload).execute()) {
            url = JsonParser.parseString(reply.body().string()).getAsJsonObject().get("data").getAsString();
        }
        // nanoTime makes each fp distinct, so a lookup by fp never matches a message from an
        // earlier call.
        String fp = "file-" + System.nanoTime();
        try (RawLink bob = new RawLink("token-bob")) {
            // chatType 1 with targetId 20001 sends to the group as messageType 5; the content JSON
            // gives the name and the true byte length as size.
            bob.request("/message/send", "fp", fp, "chatType", "1", "targetId", "20001", "messageType", "5", "filePath", url,
                    "content", "{\"name\":\"" + name + "\",\"size\":" + bytes.length + "}");
        }
        // Returns only once the app's session holds the message, which open relies on to show it.
        await(() -> AppSession.getInstance().findMessage("20001", fp) != null);
        return fp;
    }

    /**
     * The extras chatId 20001, the fp and isGroup true match where signInAndReceive put the
     * message; setup() takes the page through create, start and resume.
     */
    static FileDetailActivity open(String fp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDetailActivity.class)
                .putExtra("chatId", "20001").putExtra("msgFp", fp).putExtra("isGroup", true);
        return Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
    }
}
