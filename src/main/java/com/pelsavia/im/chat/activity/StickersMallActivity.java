/*
 * Shows a tabbed stickers screen in which a ViewPager takes its pages from
 * AcStickersMallPageAdapter, built with two titles (emoji package and featured stickers) and the
 * chat id from the launch extra. A tab bar is linked to the pager. launch is the entry point that
 * supplies "chatId", and onEvent binds nothing.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.StringUtils;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.AcStickersMallPageAdapter;
import com.pelsavia.im.chat.databinding.ActivityStickersMallBinding;

import java.util.Arrays;

public class StickersMallActivity extends BaseActivity<ActivityStickersMallBinding> {
    public AcStickersMallPageAdapter pageAdapter;
    public String chatId;

    public static void launch(Context context, String chatId) {
        Intent intent = new Intent(context, StickersMallActivity.class);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_stickers_mall));
        this.chatId = getIntent().getStringExtra("chatId");
        pageAdapter = new AcStickersMallPageAdapter(
                this.getSupportFragmentManager(), Arrays.asList(StringUtils.getString(R.string.chat_emoji_package), StringUtils.getString(R.string.chat_stickers_featured)), chatId);
        mBinding.vp.setAdapter(pageAdapter);
        // Must run after setAdapter so the tab bar has the adapter's pages to mirror.
        mBinding.tb.setupWithViewPager(mBinding.vp);
    }

    @Override
    public void onEvent() {

    }
}
