/*
 * Logs each failed request and toasts a message for it: a fixed network-error text for any
 * IOException, and otherwise the exception's own message.
 */
package com.pelsavia.base.http;

import com.blankj.utilcode.util.StringUtils;
import com.pelsavia.base.R;

import java.io.IOException;

import unnamed.LogUtil;
import unnamed.ToastUtils;

/** Logs a failed request and tells the user why. */
public class HttpExceptionHandler {
    public static void resolveException(Exception e) {
        resolveException(e, true);
    }

    public static void resolveException(Exception e, boolean showToast) {
        LogUtil.d("request failed: " + e);
        String message = e instanceof IOException ? StringUtils.getString(R.string.http_network_error) : e.getMessage();
        // An exception with no message is only logged.
        if (showToast && message != null) {
            ToastUtils.show(message);
        }
    }
}
