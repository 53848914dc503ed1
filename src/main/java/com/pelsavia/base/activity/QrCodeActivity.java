package com.pelsavia.base.activity;

import android.content.Context;
import android.content.Intent;

import com.pelsavia.base.R;
import com.pelsavia.base.databinding.ActivityQrCodeBinding;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.api.GroupQrCodeApi;

import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.ImageLoader;
import unnamed.RequestHolder;

/** The group's name, avatar and shared code ("chatId", "groupName", "avatar"); the code is what joining by it reads. */
public class QrCodeActivity extends BaseActivity<ActivityQrCodeBinding> {
    public String chatId;

    public static void start(Context context, String chatId, String groupName, String avatar) {
        context.startActivity(new Intent(context, QrCodeActivity.class).putExtra("chatId", chatId)
                .putExtra("groupName", groupName).putExtra("avatar", avatar));
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.qr_code_title));
        chatId = getIntent().getStringExtra("chatId");
        mBinding.qrGroupName.setText(getIntent().getStringExtra("groupName"));
        ImageLoader.getInstance().load(getIntent().getStringExtra("avatar")).circleCrop(true).placeholder(R.mipmap.default_avatar)
                .into(mBinding.qrGroupAvatar);
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, v -> finish());
        HttpManager.postAsync(this, new GroupQrCodeApi().setGroupId(chatId), new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<String> data) {
                mBinding.qrCode.setText(data.getData());
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.resolveException(e);
            }
        });
    }
}
