// Stand-in for PictureSelector's PictureMimeType: tells media types from paths and URLs.
package com.luck.picture.lib.config;

import java.util.Locale;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** The gallery's image-only mode. */
    public static int ofImage() {
        return 1;
    }

    /** Whether the path or URL names a GIF (its query string left aside). */
    public static boolean isUrlHasGif(String url) {
        if (url == null) {
            return false;
        }
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        return path.toLowerCase(Locale.ROOT).endsWith(".gif");
    }
}
