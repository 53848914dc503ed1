package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;

/** Picks one image from the gallery, compressed (its compress path set). */
public class ImagePickerHelper {
    public static void selectImage(Activity activity, OnResultCallbackListener<LocalMedia> listener) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .setMaxSelectNum(1)
                .isCompress(true)
                .forResult(listener);
    }

    /** The picked image's file: its compressed copy when there is one. */
    public static File toFile(Context context, LocalMedia media) {
        return new File(TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath());
    }
}
