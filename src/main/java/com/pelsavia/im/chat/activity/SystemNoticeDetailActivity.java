/*
 * Shows a system notice passed as intent extras: the title becomes the screen title, the text goes
 * into a text view, and only the first image of a comma-separated list is shown with rounded
 * corners. The image view is hidden when no images are given.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.databinding.ActivitySystemNoticeDetailBinding;

import unnamed.ImageLoader;

public class SystemNoticeDetailActivity extends BaseActivity<ActivitySystemNoticeDetailBinding> {


    public String title;
    public String content;
    public String images;

    public static void start(Context context, String title, String content, String images) {
        Intent intent = new Intent(context, SystemNoticeDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("images", images);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        images = getIntent().getStringExtra("images");
        setTitle(title);
        mBinding.contentTv.setText(content);
        // Null and empty both count as "no images" and hide the image view.
        if (TextUtils.isEmpty(images)) {
            mBinding.detailIv.setVisibility(View.GONE);
        } else {
            mBinding.detailIv.setVisibility(View.VISIBLE);
            // images holds comma-separated URLs; a string with no comma gives one element, so
            // split[0] always exists.
            String[] split = images.split(",");
            // Corner radius is 12 dp, converted to pixels for the loader.
            ImageLoader.getInstance().load(split[0])
                    .cornerRadius(ConvertUtils.dp2px(12))
                    .into(mBinding.detailIv);
        }
    }

    @Override
    public void onEvent() {

    }
}
