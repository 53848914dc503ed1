/*
 * Runs file uploads on a background pool and reports each result to every registered listener on
 * the main thread. A caller first resolves the storage base, either explicitly through
 * updateStorageType or lazily on the first upload. upload then captures that base and hands the
 * work to send, which posts the raw bytes and parses the reply into an UploadResult. The listeners
 * are shared by every upload, and the key given to upload tells their results apart.
 */
package com.pelsavia.base.oss;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.oss.core.UploadResult;
import com.pelsavia.base.racing.models.BootInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.UserManager;

/**
 * Uploads files to the server's file store (POST {server}/file/upload?name=N, the file as the
 * body; the reply's data is the file's URL) and tells every registered listener how each ended.
 */
public class UploadManager {
    /**
     * A single shared instance, created when the class loads and returned by getInstance.
     */
    private static final UploadManager INSTANCE = new UploadManager();

    /**
     * Copy-on-write, so listeners may register or unregister while a callback loop iterates; the
     * loop sees the list as it was when it began.
     */
    private final List<UploadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Cached pool: each upload starts at once on an idle or new thread named upload. Daemon
     * threads do not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "upload");
        t.setDaemon(true);
        return t;
    });
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Written by updateStorageType and read by upload; volatile, so a value set on one thread is
     * seen on the others.
     */
    private volatile String storageUrl;

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(UploadListener listener) {
        // Null and duplicate listeners are skipped, so a listener hears each result once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(UploadListener listener) {
        listeners.remove(listener);
    }

    /** Files go to the API host when the boot config merges storage into it, else to the settings' server. */
    public void updateStorageType() {
        BootInfo boot = UserManager.getInstance().getBootInfo();
        String url = UserManager.getInstance().getServerUrl();
        if (boot != null && boot.getOssInfo() != null && boot.getOssInfo().isMerge()
                && boot.getConfigInfo() != null && !TextUtils.isEmpty(boot.getConfigInfo().getUrl())) {
            url = boot.getConfigInfo().getUrl();
        }
        storageUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Uploads the file in the background. type says what it is (1 avatar, 4 image, 5 video,
     * 7 file, 8 sticker); the server's store keeps every kind alike. key comes back to the listeners.
     */
    public void upload(String localPath, int type, String key) {
        // The first upload resolves the base lazily; later boot-config changes apply only after
        // updateStorageType runs again.
        if (storageUrl == null) {
            updateStorageType();
        }
        // Captured before the task is queued, so a storage update in the meantime does not change
        // where this file goes.
        String base = storageUrl;
        executor.execute(() -> {
            try {
                UploadResult result = send(base, new File(localPath));
                post(() -> {
                    for (UploadListener listener : listeners) {
                        listener.onSuccess(key, result);
                    }
                });
            } catch (Exception e) {
                // Any Exception reaches listeners as onFail, including runtime ones such as a
                // reply without a code field.
                post(() -> {
                    for (UploadListener listener : listeners) {
                        listener.onFail(key, e);
                    }
                });
            }
        });
    }

    private UploadResult send(String base, File file) throws IOException {
        HttpUrl url = HttpUrl.get(base + "/file/upload").newBuilder().addQueryParameter("name", file.getName()).build();
        // The whole file is read into memory before the request is sent.
        RequestBody body = RequestBody.create(Files.readAllBytes(file.toPath()), MediaType.get("application/octet-stream"));
        try (Response response = http.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            // A non-2xx status or a missing body becomes an IOException, which upload turns into
            // onFail.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("upload failed: HTTP " + response.code());
            }
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // The code must equal HttpData.SUCCEED and data must be present; data is then read as
            // the file's URL string.
            if (reply.get("code").getAsInt() != HttpData.SUCCEED || !reply.has("data")) {
                throw new IOException("upload refused: " + reply);
            }
            return new UploadResult(reply.get("data").getAsString());
        }
    }

    private static void post(Runnable action) {
        // A Handler on the main looper queues the action, so listeners run on the main thread, in
        // order, after send returns.
        new Handler(Looper.getMainLooper()).post(action);
    }
}
