package unnamed;

import android.content.Context;
import android.content.Intent;

import com.pelsavia.im.chat.activity.MediaPreviewActivity;

import java.util.List;

/** Opens the preview of a list of pictures and videos at one of them. */
public class MediaPreviewHelper {
    public static void open(Context context, List<MediaPreviewItem> items, int position) {
        Intent intent = new Intent(context, MediaPreviewActivity.class)
                .putExtra(MediaPreviewActivity.EXTRA_ITEMS, JsonUtil.getGson().toJson(items))
                .putExtra(MediaPreviewActivity.EXTRA_POSITION, position);
        context.startActivity(intent);
    }
}
