package com.pelsavia.base.oss.core;

/** An uploaded file: where it can be fetched. */
public class UploadResult {
    public final String url;

    public UploadResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
