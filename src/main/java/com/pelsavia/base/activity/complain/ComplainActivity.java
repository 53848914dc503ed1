/*
 * Lets the user type a complaint about a user or a group and send it. The target and the type come
 * from the intent extras, and the title bar's right text becomes the send button. Sending trims
 * the text, refuses an empty one with a toast, and posts a ComplainApi. Success shows a toast and
 * closes the screen; failure is reported through HttpExceptionHandler and the screen stays open,
 * so the text can be sent again.
 */
package com.pelsavia.base.activity.complain;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelsavia.base.R;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.databinding.ActivityComplainBinding;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;

import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.RequestHolder;
import unnamed.ToastUtils;

/** Sends a complaint about a user or a group ("targetId", "type" "0" user, "1" group) with the reason typed. */
public class ComplainActivity extends BaseActivity<ActivityComplainBinding> {
    public String targetId;
    public String type;

    public static void start(Context context, String targetId, String type) {
        context.startActivity(new Intent(context, ComplainActivity.class).putExtra("targetId", targetId).putExtra("type", type));
    }

    @Override
    public void initView() {
        targetId = getIntent().getStringExtra("targetId");
        type = getIntent().getStringExtra("type");
        setTitle(getString(R.string.complain_title));
        showRightTv(true);
        setRightTvText(getString(R.string.complain_send));
    }

    @Override
    public void onEvent() {
        // Replaces the base listener, so the back arrow finishes directly instead of going through
        // the back dispatcher.
        click(mIvLeftBack, v -> finish());
        click(mTvRightSubTitle, v -> send());
    }

    private void send() {
        // Trimmed, so input of only spaces counts as empty.
        String content = mBinding.complainInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.complain_empty);
            return;
        }
        HttpManager.postAsync(this, new ComplainApi().setTargetId(targetId).setType(type).setContent(content),
                new HttpCallback<HttpData<Boolean>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        ToastUtils.show(R.string.complain_sent);
                        finish();
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e);
                    }
                });
    }
}
