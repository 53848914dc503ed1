/*
 * Shows a group's name and avatar from the intent extras, then asks the server for the group's
 * code and draws it as a 400 by 400 pixel QR image. The request is sent from onEvent, after
 * initView has read chatId, because the request is built from it. On failure the error is reported
 * through HttpExceptionHandler and the image stays empty.
 */
package com.pelsavia.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.pelsavia.base.R;
import com.pelsavia.base.databinding.ActivityQrCodeBinding;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.api.GroupQrCodeApi;

import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.ImageLoader;
import unnamed.RequestHolder;

/** The group's name, avatar and shared code ("chatId", "groupName", "avatar") as a QR image; the code is what joining by it reads. */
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
        // chatId is already set here because BaseActivity.onCreate calls initView before onEvent.
        HttpManager.postAsync(this, new GroupQrCodeApi().setGroupId(chatId), new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<String> data) {
                // A null from qrImage leaves the view with no bitmap.
                mBinding.qrCode.setImageBitmap(qrImage(data.getData(), 400));
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.resolveException(e);
            }
        });
    }

    /** The text as a QR code of size x size pixels, which another device can scan; null when it can't be drawn. */
    private static Bitmap qrImage(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            // One colour per pixel, row after row.
            int[] pixels = new int[size * size];
            for (int i = 0; i < pixels.length; i++) {
                // Index i maps to column i % size and row i / size; with size 400, i = 401 is
                // column 1 of row 1.
                pixels[i] = matrix.get(i % size, i / size) ? Color.BLACK : Color.WHITE;
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
