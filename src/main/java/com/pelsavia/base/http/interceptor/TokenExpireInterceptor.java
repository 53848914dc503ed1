/*
 * Watches every reply on both transports for three result codes and reports any match to
 * ImConnectionManager. The HTTP path inspects a peeked copy of the body and never alters the
 * response. Over TCP, the already parsed reply is checked directly.
 */
package com.pelsavia.base.http.interceptor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.imsdk.netty.request.TcpHttpClient;
import com.pelsavia.imsdk.netty.request.param.RequestParams;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import unnamed.ImConnectionManager;

/** A reply saying the token expired or was signed out elsewhere is told to the session's callbacks. */
public class TokenExpireInterceptor implements Interceptor, TcpHttpClient.ResponseInterceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        try {
            // peekBody copies at most 1 MiB (1 << 20 bytes) and leaves the real body unread for
            // the caller. A body that is not a JSON object throws, and the catch below ignores it.
            check(JsonParser.parseString(response.peekBody(1 << 20).string()).getAsJsonObject());
        } catch (RuntimeException notAReply) {
            // not a {code, message, data} body
        }
        return response;
    }

    @Override
    public void intercept(RequestParams request, JsonObject reply) {
        check(reply);
    }

    private static void check(JsonObject reply) {
        // A missing code becomes 0, which matches none of the three codes.
        int code = reply.has("code") ? reply.get("code").getAsInt() : 0;
        // Only these three codes notify ImConnectionManager; every other code passes through with
        // no effect.
        if (code == 40015 || code == 40029 || code == 40030) {
            ImConnectionManager.getInstance().notifyTokenExpired();
        }
    }
}
