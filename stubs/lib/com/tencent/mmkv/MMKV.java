// Stand-in for MMKV (com.tencent.mmkv, a native key-value store): each store is a properties file under the app's files dir.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    private static File root;
    private static final Map<String, MMKV> OPENED = new HashMap<>();

    private final File file;
    /** The file's contents, read on first use; null after clearMemoryCache. */
    private Properties values;

    private MMKV(File file) {
        this.file = file;
    }

    /** Must run before any store is opened; returns the stores' folder. */
    public static synchronized String initialize(Context context) {
        root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        OPENED.clear();
        return root.getPath();
    }

    public static synchronized MMKV mmkvWithID(String id) {
        if (root == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return OPENED.computeIfAbsent(id, k -> new MMKV(new File(root, k)));
    }

    public synchronized String getString(String key, String defaultValue) {
        return values().getProperty(key, defaultValue);
    }

    public synchronized MMKV putString(String key, String value) {
        values().setProperty(key, value);
        save();
        return this;
    }

    public synchronized MMKV remove(String key) {
        values().remove(key);
        save();
        return this;
    }

    public synchronized void clearAll() {
        values().clear();
        save();
    }

    public synchronized void clearMemoryCache() {
        values = null;
    }

    private Properties values() {
        if (values == null) {
            values = new Properties();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    values.load(in);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return values;
    }

    /**
     * This stub rewrites the whole file on every change and throws UncheckedIOException if that
     * fails; MMKV appends changes to a memory-mapped file and throws no such exception.
     */
    private void save() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
