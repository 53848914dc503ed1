/*
 * Adds the same set of common headers on two transports, okhttp requests and the TCP client's
 * requests. Both paths build one map in headers(), but they merge it differently. Over HTTP the
 * map replaces existing values, while over TCP it leaves headers the caller set in place. The
 * tenant code comes from the ResponseInterceptor that HttpManager holds.
 */
package com.pelsavia.base.http.interceptor;

import com.blankj.utilcode.util.AppUtils;
import com.pelsavia.imsdk.netty.request.TcpHttpClient;
import com.pelsavia.imsdk.netty.request.param.RequestParams;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.HttpManager;
import unnamed.UserManager;

/** Adds the common headers (device, language, app version, tenant), read afresh for every request. */
public class HeaderInterceptor implements Interceptor, TcpHttpClient.RequestInterceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        // Request.Builder.header replaces any value already set for the same name, so these
        // headers win over the caller's on HTTP.
        headers().forEach(request::header);
        return chain.proceed(request.build());
    }

    @Override
    public void intercept(RequestParams request) {
        // putIfAbsent keeps any header the caller already set on a TCP request, unlike the HTTP
        // path, which overwrites.
        headers().forEach(request.getHeaders()::putIfAbsent);
    }

    private static Map<String, String> headers() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("deviceId", UserManager.getInstance().getDeviceId());
        headers.put("language", UserManager.getInstance().getLanguage());
        headers.put("appVersion", AppUtils.getAppVersionName());
        ResponseInterceptor response = HttpManager.getResponseInterceptor();
        // Null until a reply has named a tenant, or when HttpManager holds no response
        // interceptor; the filter below then drops it.
        headers.put("tenantCode", response == null ? null : response.getTenantCode());
        // Null and empty values are removed, so no blank header is sent; okhttp's header() also
        // rejects a null value.
        headers.values().removeIf(value -> value == null || value.isEmpty());
        return headers;
    }
}
