/*
 * Times an HTTP call from the moment this listener is created, and logs the URL, the outcome and
 * the elapsed milliseconds when the call ends or fails.
 */
package com.pelsavia.base.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;
import unnamed.LogUtil;

/** Logs how long each HTTP call took. */
public class TimingEventListener extends EventListener {
    private final long start = System.nanoTime();

    public TimingEventListener(Call call) {
    }

    @Override
    public void callEnd(Call call) {
        log(call, "done");
    }

    @Override
    public void callFailed(Call call, IOException e) {
        log(call, "failed: " + e);
    }

    private void log(Call call, String outcome) {
        // Nanoseconds divided by 1,000,000 give whole milliseconds, so 2,750,000 ns is logged as 2
        // ms.
        LogUtil.d(call.request().url() + " " + outcome + " in " + (System.nanoTime() - start) / 1_000_000 + " ms");
    }
}
