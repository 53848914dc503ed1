package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Video thumbnails: a JPEG of a frame, kept in the cache. */
public class VideoThumbnailHelper {
    /**
     * The thumbnail file of the frame at the given second of the video (its first frame when the
     * video is shorter), written once and reused; an empty file when no frame can be read.
     */
    public static File createThumbnail(Context context, File video, int second) {
        File dir = new File(context.getCacheDir(), "video_thumbs");
        File thumb = new File(dir, video.getName() + "_" + video.length() + "_" + second + ".jpg");
        if (thumb.length() > 0) {
            return thumb;
        }
        dir.mkdirs();
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            frame = retriever.getFrameAtTime(second * 1_000_000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                frame = retriever.getFrameAtTime();
            }
        } catch (RuntimeException ignored) {
            // not a readable video: the thumbnail stays empty
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing held
            }
        }
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            if (frame != null) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } catch (IOException ignored) {
            // the cache is not writable: the path still names the thumbnail
        }
        return thumb;
    }
}
