/*
 * Tests the file detail screen's download button against a file uploaded to the server's file
 * store. upload posts raw bytes and returns the URL from the reply's data field; the screen is
 * then built with name, path and size extras. One test runs a full download and checks the label,
 * the saved bytes and what a later screen shows. The other writes a partial file plus Aria's
 * entity and task record, and expects the label to offer to continue.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.arialyy.aria.core.TaskRecord;
import com.arialyy.aria.core.download.DownloadEntity;
import com.pelsavia.im.chat.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import io.netty.util.internal.StringUtil;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.AppSession;

@RunWith(RobolectricTestRunner.class)
public class CommonFileDetailActivityTest extends NoticeSendFixture {
    @Before
    public void setUp() throws Exception {
        // Each test needs a full sign-in before uploading or opening the screen.
        signInFully();
    }

    /** Puts the bytes in the stand-in's file store; its URL. */
    static String upload(String name, byte[] bytes) throws Exception {
        Request request = new Request.Builder().url(server.httpUrl() + "/file/upload?name=" + name)
                .post(RequestBody.create(bytes, MediaType.get("application/octet-stream"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The reply is JSON whose data field holds the stored file's URL.
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject().get("data").getAsString();
        }
    }

    @Test
    public void aFileIsDownloadedThenOffersToOpen() throws Exception {
        byte[] bytes = "quarterly numbers".getBytes(StandardCharsets.UTF_8);
        String url = upload("report.txt", bytes);
        // The size extra is a long; the screen reads it with the name and the URL.
        Intent intent = new Intent().putExtra("name", "report.txt").putExtra("path", url).putExtra("size", (long) bytes.length);
        CommonFileDetailActivity screen = Robolectric.buildActivity(CommonFileDetailActivity.class, intent).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        // Before any download, the label offers to download.
        assertEquals(app.getString(R.string.chat_file_detail_bt_download), screen.mBinding.tvDownloadProgress.getText().toString());

        // Robolectric's StatFs reports no room unless told; Aria checks it before downloading.
        File saved = new File(AppSession.getInstance().getDownloadPath("report.txt", url));
        ShadowStatFs.registerStats(saved.getParentFile(), 1000, 1000, 1000);
        screen.mBinding.btDownload.performClick();
        String open = app.getString(R.string.chat_file_detail_bt_open);
        // The label turns to "open" once the download completes, and the bytes on disk equal the
        // upload.
        await(() -> open.equals(screen.mBinding.tvDownloadProgress.getText().toString()));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

        // A fresh screen for the same file starts already offering to open it.
        CommonFileDetailActivity again = Robolectric.buildActivity(CommonFileDetailActivity.class, intent).setup().get();
        assertEquals(open, again.mBinding.tvDownloadProgress.getText().toString());
    }

    @Test
    public void aDownloadStoppedPartwayOffersToContinueNotToOpen() throws Exception {
        String url = upload("half.txt", "quarterly numbers".getBytes(StandardCharsets.UTF_8));
        // what the downloader leaves of a task stopped at 5 of 17 bytes: its entity, its record and the part
        File partial = new File(AppSession.getInstance().getDownloadPath("half.txt", url));
        partial.getParentFile().mkdirs();
        // Five bytes of the seventeen are on disk.
        Files.write(partial.toPath(), "quart".getBytes(StandardCharsets.UTF_8));
        DownloadEntity stopped = new DownloadEntity().setFilePath(partial.getPath());
        stopped.setUrl(url);
        // The entity's str is the hex MD5 of the bytes of "half.txt".
        stopped.setStr(StringUtil.toHexString(MessageDigest.getInstance("MD5").digest("half.txt".getBytes())));
        stopped.setFileSize(17);
        stopped.setState(2);
        stopped.save();
        TaskRecord record = new TaskRecord();
        record.filePath = partial.getPath();
        record.fileName = "half.txt";
        record.save();
        Intent intent = new Intent().putExtra("name", "half.txt").putExtra("path", url).putExtra("size", 17L);
        CommonFileDetailActivity screen = Robolectric.buildActivity(CommonFileDetailActivity.class, intent).setup().get();
        // With a stopped task and a partial file, the label offers to continue, not to open.
        assertEquals(screen.getString(R.string.chat_file_detail_bt_continue), screen.mBinding.tvDownloadProgress.getText().toString());
    }
}
