package com.pelsavia.base.oss;

import com.pelsavia.base.oss.core.UploadResult;

/** An UploadListener with empty bodies; subclasses override what they need. */
public abstract class SimpleUploadListener implements UploadListener {
    @Override
    public void onSuccess(String key, UploadResult result) {
    }

    @Override
    public void onFail(String key, Exception e) {
    }
}
