/*
 * Rewrites every request's scheme, host and port to those of the boot config's URL, read from
 * UserManager on each call. When no such URL can be parsed, the request goes out as built.
 */
package com.pelsavia.base.http.interceptor;

import com.pelsavia.base.racing.models.BootInfo;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.UserManager;

/** Sends each request to the host of the boot config's URL (OSS merge mode: one host for all). */
public class UpdateHostInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        BootInfo bootInfo = UserManager.getInstance().getBootInfo();
        // Any missing link in the boot info, or a URL that HttpUrl.parse rejects (it returns
        // null), leaves host null and the request unchanged.
        HttpUrl host = bootInfo == null || bootInfo.getConfigInfo() == null || bootInfo.getConfigInfo().getUrl() == null
                ? null : HttpUrl.parse(bootInfo.getConfigInfo().getUrl());
        if (host != null) {
            request = request.newBuilder()
                    .url(request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build())
                    .build();
        }
        return chain.proceed(request);
    }
}
