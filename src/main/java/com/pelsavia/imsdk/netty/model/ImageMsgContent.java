package com.pelsavia.imsdk.netty.model;

/** An image message's content: the image's local file and, once uploaded, its URL. */
public class ImageMsgContent {
    public String localPath;
    public String url;

    public static ImageMsgContent obtain(String localPath, String url) {
        ImageMsgContent content = new ImageMsgContent();
        content.localPath = localPath;
        content.url = url;
        return content;
    }
}
