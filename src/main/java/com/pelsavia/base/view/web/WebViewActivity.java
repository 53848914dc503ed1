/*
 * Opens a quick-web entry in a web view. start serializes the entity to JSON and puts it in the
 * "quickWeb" extra. initView parses it back, reports it to QuickWebManager as opened, titles the
 * screen with qaName and loads qaAppUrl with JavaScript enabled.
 */
package com.pelsavia.base.view.web;

import android.app.Activity;
import android.content.Intent;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.quickweb.QuickWebEntity;
import com.pelsavia.base.quickweb.QuickWebManager;
import com.pelsavia.im.chat.databinding.ActivityChatLinkBinding;

import unnamed.JsonUtil;

/** Shows a quick-web page (a discovery page): its name as the title, its address in the web view. */
public class WebViewActivity extends BaseActivity<ActivityChatLinkBinding> {
    public QuickWebEntity entity;

    public static void start(Activity activity, QuickWebEntity entity) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("quickWeb", JsonUtil.getGson().toJson(entity)));
    }

    @Override
    public void initView() {
        // Relies on the "quickWeb" extra that start writes, because every line below reads fields
        // of entity.
        entity = JsonUtil.getGson().fromJson(getIntent().getStringExtra("quickWeb"), QuickWebEntity.class);
        QuickWebManager.getInstance().opened(entity);
        setTitle(entity.qaName);
        mBinding.webView.getSettings().setJavaScriptEnabled(true);
        mBinding.webView.loadUrl(entity.qaAppUrl);
    }

    @Override
    public void onEvent() {
    }
}
