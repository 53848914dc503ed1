package com.pelsavia.imsdk.netty.model;

/** A system notice's content, parsed from its message's content JSON. */
public class SystemNoticeMessage {
    public String title;
    public String notice;
    /** Comma-separated image URLs. */
    public String images;

    public String getTitle() {
        return title;
    }

    public String getNotice() {
        return notice;
    }

    public String getImages() {
        return images;
    }
}
