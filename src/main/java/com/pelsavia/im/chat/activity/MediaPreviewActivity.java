package com.pelsavia.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.databinding.ActivityMediaPreviewBinding;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.JsonUtil;
import unnamed.MediaPreviewItem;
import unnamed.ToastUtils;

/** Shows one picture (a video by its thumbnail, played by the device's player) of a list, with the previous and next one a tap away. */
public class MediaPreviewActivity extends BaseActivity<ActivityMediaPreviewBinding> {
    public static final String EXTRA_ITEMS = "items";
    public static final String EXTRA_POSITION = "position";

    public List<MediaPreviewItem> items;
    public int position;

    @Override
    public void initView() {
        items = JsonUtil.getGson().fromJson(getIntent().getStringExtra(EXTRA_ITEMS), new TypeToken<List<MediaPreviewItem>>() { }.getType());
        if (items == null || items.isEmpty()) {
            finish();
            return;
        }
        position = Math.max(0, Math.min(items.size() - 1, getIntent().getIntExtra(EXTRA_POSITION, 0)));
        show();
    }

    @Override
    public void onEvent() {
        if (items == null || items.isEmpty()) {
            return;
        }
        click(mBinding.tvPrev, v -> move(-1));
        click(mBinding.tvNext, v -> move(1));
        click(mBinding.ivPlay, v -> play());
    }

    private void move(int by) {
        position = Math.max(0, Math.min(items.size() - 1, position + by));
        show();
    }

    private void show() {
        MediaPreviewItem item = items.get(position);
        setTitle((position + 1) + " / " + items.size());
        mBinding.ivPlay.setVisibility(item.isVideo ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().load(item.isVideo ? item.thumbUrl : item.url).error(R.drawable.error_image_icon).into(mBinding.ivPreview);
    }

    private void play() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(items.get(position).url), "video/*"));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.chat_file_detail_error_no_support_app);
        }
    }
}
