/*
 * Shared screen for the device security code. The base class sets a new code, and subclasses
 * override api and title to change or close it. The api path alone decides which fields show and
 * what is sent. confirm checks the visible fields, posts a DeviceSecurityCodeApi, and returns
 * RESULT_OK on success.
 */
package com.pelsavia.im.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.im.mine.R;
import com.pelsavia.im.mine.api.DeviceSecurityCodeApi;
import com.pelsavia.im.mine.databinding.ActivityDeviceSecurityCodeBinding;

import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.RequestHolder;
import unnamed.ToastUtils;

/** Sets a device security code of 6 digits, typed twice; RESULT_OK when the server keeps it. */
public class DeviceSecurityCodeActivity extends BaseActivity<ActivityDeviceSecurityCodeBinding> {
    static final int CODE_LENGTH = 6;

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceSecurityCodeActivity.class);
    }

    /** The server path this screen's code goes to. */
    String api() {
        return DeviceSecurityCodeApi.SET;
    }

    int title() {
        return R.string.mine_device_security_code_set;
    }

    @Override
    public void initView() {
        setTitle(getString(title()));
        // SET shows only the new code and its repeat, CLOSE shows only the current code, and
        // MODIFY shows all three fields.
        boolean old = !DeviceSecurityCodeApi.SET.equals(api());
        boolean fresh = !DeviceSecurityCodeApi.CLOSE.equals(api());
        mBinding.etOldCode.setVisibility(old ? View.VISIBLE : View.GONE);
        mBinding.etCode.setVisibility(fresh ? View.VISIBLE : View.GONE);
        mBinding.etCodeAgain.setVisibility(fresh ? View.VISIBLE : View.GONE);
        if (!fresh) {
            mBinding.etOldCode.setHint(R.string.mine_device_security_code_close_hint);
        }
    }

    @Override
    public void onEvent() {
        click(mBinding.btConfirm, v -> confirm());
    }

    /**
     * Hidden fields read as null. This skips their checks in confirm, and they are sent to the
     * server as null.
     */
    private static String text(EditText field) {
        return field.getVisibility() == View.VISIBLE ? field.getText().toString() : null;
    }

    private void confirm() {
        String old = text(mBinding.etOldCode);
        String code = text(mBinding.etCode);
        // Every visible code must be exactly 6 characters long; with SET, typing 12345 fails here
        // before the repeat is compared.
        if ((old != null && old.length() != CODE_LENGTH) || (code != null && code.length() != CODE_LENGTH)) {
            ToastUtils.show(R.string.mine_device_security_code_length);
        } else if (code != null && !code.equals(text(mBinding.etCodeAgain))) {
            ToastUtils.show(R.string.mine_device_security_code_mismatch);
        } else {
            HttpManager.postAsync(this, new DeviceSecurityCodeApi(api(), old, code), new HttpCallback<HttpData<Boolean>>(new RequestHolder<>()) {
                @Override
                public void onSucceed(HttpData<Boolean> result) {
                    ToastUtils.show(R.string.pattern_lock_set_success);
                    // Callers that started this screen for a result get RESULT_OK. On failure the
                    // screen stays open after the handler runs.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFail(Exception e) {
                    HttpExceptionHandler.resolveException(e);
                }
            });
        }
    }
}
