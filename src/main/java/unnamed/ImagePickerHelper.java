package unnamed;

import android.app.Activity;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

/** Picks one image from the gallery, compressed (its compress path set). */
public class ImagePickerHelper {
    public static void selectImage(Activity activity, OnResultCallbackListener<LocalMedia> listener) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .setMaxSelectNum(1)
                .isCompress(true)
                .forResult(listener);
    }
}
