// Stand-in for PictureSelector's PictureThreadUtils: runs a task on an IO thread and reports on the main looper.
package com.luck.picture.lib.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PictureThreadUtils {
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "picture-io");
        t.setDaemon(true);
        return t;
    });

    private PictureThreadUtils() {
    }

    public static <T> void executeByIo(SimpleTask<T> task) {
        Handler main = new Handler(Looper.getMainLooper());
        IO.execute(() -> {
            try {
                T result = task.doInBackground();
                main.post(() -> task.onSuccess(result));
            } catch (Throwable t) {
                main.post(() -> task.onFail(t));
            }
        });
    }

    public abstract static class SimpleTask<T> {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public void onFail(Throwable t) {
            Log.e("PictureThreadUtils", "task failed", t);
        }
    }
}
