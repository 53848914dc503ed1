// Stand-in for PictureSelector's LocalMedia: one picked image or video.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private String mimeType;
    private String compressPath;

    /**
     * The picker stub stores a plain file path here; PictureSelector's own LocalMedia gives a
     * content URI on Android 10 and later.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
