package com.pelsavia.base.oss;

import com.pelsavia.base.oss.core.UploadResult;

/** Told, on the main thread, how each upload ended; key is the one given to UploadManager.upload. */
public interface UploadListener {
    void onSuccess(String key, UploadResult result);

    void onFail(String key, Exception e);
}
