package com.pelsavia.im.mine.activity;

import android.content.Context;
import android.content.Intent;

import com.pelsavia.im.mine.R;
import com.pelsavia.im.mine.api.DeviceSecurityCodeApi;

/** Changes the device security code: the current one, then the new one twice. */
public class ModifyDeviceSecurityActivity extends DeviceSecurityCodeActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, ModifyDeviceSecurityActivity.class));
    }

    @Override
    String api() {
        return DeviceSecurityCodeApi.MODIFY;
    }

    @Override
    int title() {
        return R.string.mine_modify_device_security_code_tips;
    }
}
