/*
 * Completes a QR code visibility update: both outcomes close the loading dialog, and success shows
 * a toast. On failure the switch returns to the negation of the sent value while its listener is
 * detached, so the rollback sends no request.
 */
package com.pelsavia.im.chat.activity;

import com.pelsavia.im.chat.R;

import unnamed.ActionCallback;
import unnamed.ToastUtils;

public class ShowQrCodeCallback implements ActionCallback {

    private final GroupChatManageActivity activity;
    private final boolean checked;

    public ShowQrCodeCallback(GroupChatManageActivity activity, boolean checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public void onSuccess() {
        ToastUtils.show(R.string.set_success);
        activity.hideDialog();
    }

    @Override
    public void onFail(int code, String desc) {
        activity.hideDialog();
        activity.unbindShowQrCodeListener();
        activity.mBinding.sbShowQrCode.setChecked(!checked);
        activity.bindShowQrCodeListener();
    }
}
