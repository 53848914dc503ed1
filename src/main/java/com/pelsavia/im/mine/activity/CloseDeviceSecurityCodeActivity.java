package com.pelsavia.im.mine.activity;

import android.content.Context;
import android.content.Intent;

import com.pelsavia.im.mine.R;
import com.pelsavia.im.mine.api.DeviceSecurityCodeApi;

/** Turns the device security code off once the current code is given; RESULT_OK when done. */
public class CloseDeviceSecurityCodeActivity extends DeviceSecurityCodeActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, CloseDeviceSecurityCodeActivity.class);
    }

    @Override
    String api() {
        return DeviceSecurityCodeApi.CLOSE;
    }

    @Override
    int title() {
        return R.string.mine_close_device_security_code_tips;
    }
}
