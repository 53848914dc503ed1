package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.pelsavia.base.R;
import com.pelsavia.imsdk.cache.file.FileUtil;

import java.io.File;
import java.util.ArrayList;

/** Picks one image or video from the device's gallery, and the files a pick stands for. */
public class MediaPickerHelper {
    /**
     * Opens the system's gallery for an image or a video; the pick comes back as one LocalMedia
     * (its path a readable local copy). A file over maxSize MB is refused with a toast.
     */
    public static void selectMedia(Activity activity, long maxSize, OnResultCallbackListener<LocalMedia> callback) {
        PickFragment fragment = new PickFragment();
        fragment.maxBytes = maxSize * 1024 * 1024;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /** The file to send for a pick: its compressed copy when there is one. */
    public static File getMediaFile(Context context, LocalMedia media) {
        return new File(TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath());
    }

    /** A cover image of the video (its first frames); null when none can be read. */
    public static File createVideoCover(Context context, File video) {
        File cover = VideoThumbnailHelper.createThumbnail(context, video, 0);
        return cover.length() > 0 ? cover : null;
    }

    /** Headless fragment that starts the gallery and receives its answer. */
    public static final class PickFragment extends Fragment {
        long maxBytes;
        OnResultCallbackListener<LocalMedia> callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
            startActivityForResult(pick, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Context context = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            String path = uri == null ? null : UriPathResolver.getPath(context, uri);
            if (path == null) {
                callback.onCancel();
                return;
            }
            if (new File(path).length() > maxBytes) {
                ToastUtils.show(R.string.media_pick_too_large);
                callback.onCancel();
                return;
            }
            String type = "content".equals(uri.getScheme()) ? context.getContentResolver().getType(uri) : null;
            if (type == null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        FileUtil.getFileType(path));
            }
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            media.setMimeType(type == null ? "" : type);
            ArrayList<LocalMedia> result = new ArrayList<>();
            result.add(media);
            callback.onResult(result);
        }
    }
}
