/*
 * A screen that shows a web page opened from a chat. start passes the type, URL and message fp as
 * extras. initView reads them back, sets the URL as the title, and loads it in the WebView with
 * JavaScript on.
 */
package com.pelsavia.base.view.web;

import android.content.Context;
import android.content.Intent;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.databinding.ActivityChatLinkBinding;

/** Shows a web page opened from a chat: a link in a message (type 1, with the message's fp). */
public class ChatLinkActivity extends BaseActivity<ActivityChatLinkBinding> {
    public int type;
    public String url;
    public String msgFp;

    /**
     * The extra keys here must match the ones initView reads.
     */
    public static void start(Context context, int type, String url, String msgFp) {
        context.startActivity(new Intent(context, ChatLinkActivity.class)
                .putExtra("type", type).putExtra("url", url).putExtra("msgFp", msgFp));
    }

    @Override
    public void initView() {
        // A missing type extra defaults to 1.
        type = getIntent().getIntExtra("type", 1);
        url = getIntent().getStringExtra("url");
        msgFp = getIntent().getStringExtra("msgFp");
        // The raw URL is the title, which may be null if no url extra was sent.
        setTitle(url);
        // JavaScript is enabled before loadUrl, so scripts run from the first load.
        mBinding.webView.getSettings().setJavaScriptEnabled(true);
        mBinding.webView.loadUrl(url);
    }

    @Override
    public void onEvent() {
    }
}
