/*
 * Signs each request on both transports through one helper, sign(path, payload). Over HTTP the
 * payload is the body text, or the encoded query when there is no body, and the three headers
 * replace any existing ones. Over TCP the payload is the params' JSON text. Each call takes a
 * fresh timestamp and nonce.
 */
package com.pelsavia.base.http.interceptor;

import com.blankj.utilcode.util.EncryptUtils;
import com.pelsavia.imsdk.netty.request.TcpHttpClient;
import com.pelsavia.imsdk.netty.request.param.RequestParams;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/** Signs each request: timestamp, nonce and the MD5 of path, params, timestamp and nonce, as headers. */
public class SignInterceptor implements Interceptor, TcpHttpClient.RequestInterceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String payload = request.url().encodedQuery();
        // A body, when present, is signed instead of the query, so a POST's query string is not
        // part of the signature.
        if (request.body() != null) {
            Buffer body = new Buffer();
            // writeTo copies the body into a separate buffer, and proceed then sends the request
            // built from the original.
            request.body().writeTo(body);
            payload = body.readUtf8();
        }
        Request.Builder signed = request.newBuilder();
        sign(request.url().encodedPath(), payload).forEach(signed::header);
        return chain.proceed(signed.build());
    }

    @Override
    public void intercept(RequestParams request) {
        // putAll overwrites any timestamp, nonce or sign headers already present on the TCP
        // request.
        request.getHeaders().putAll(sign(request.path, request.paramsJson().toString()));
    }

    private static Map<String, String> sign(String path, String payload) {
        Map<String, String> headers = new LinkedHashMap<>();
        // Wall-clock milliseconds; together with the random nonce, this makes two signings of the
        // same request produce different headers.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = UUID.randomUUID().toString();
        headers.put("timestamp", timestamp);
        headers.put("nonce", nonce);
        // The fields are joined with newlines. Path /user/login, payload {"a":1}, timestamp T and
        // nonce N give "/user/login\n{"a":1}\nT\nN", whose MD5 is sent as 32 hex characters.
        headers.put("sign", EncryptUtils.encryptMD5ToString(path + "\n" + payload + "\n" + timestamp + "\n" + nonce));
        return headers;
    }
}
