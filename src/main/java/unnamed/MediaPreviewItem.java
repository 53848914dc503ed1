package unnamed;

/** One picture or video to preview: its thumbnail and its file, as full URLs. */
public class MediaPreviewItem {
    public final String thumbUrl;
    public final String url;
    public final boolean isVideo;

    public MediaPreviewItem(String thumbUrl, String url, boolean isVideo) {
        this.thumbUrl = thumbUrl;
        this.url = url;
        this.isVideo = isVideo;
    }
}
