/*
 * Logs failed requests on both transports without changing them. Over HTTP, transport exceptions
 * are logged and rethrown, and non-2xx responses are logged and still returned. Over TCP, a reply
 * whose code is missing or not HttpData.SUCCEED is logged.
 */
package com.pelsavia.base.http.interceptor;

import com.google.gson.JsonObject;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.imsdk.netty.request.TcpHttpClient;
import com.pelsavia.imsdk.netty.request.param.RequestParams;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import unnamed.LogUtil;

/** Logs every failed request: transport errors, HTTP errors and replies with a failing code. */
public class RequestFailInterceptor implements Interceptor, TcpHttpClient.ResponseInterceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Response response = chain.proceed(chain.request());
            // A non-2xx response is logged but returned unchanged, so callers still see and handle
            // it.
            if (!response.isSuccessful()) {
                LogUtil.d("HTTP " + response.code() + " from " + chain.request().url());
            }
            return response;
        } catch (IOException e) {
            LogUtil.d(chain.request().url() + " failed: " + e);
            // Rethrown after logging, so the failure still reaches the caller.
            throw e;
        }
    }

    @Override
    public void intercept(RequestParams request, JsonObject reply) {
        // A reply with no code field counts as failed, as does any code other than
        // HttpData.SUCCEED.
        if (!reply.has("code") || reply.get("code").getAsInt() != HttpData.SUCCEED) {
            LogUtil.d(request.path + " failed: " + reply);
        }
    }
}
