/*
 * Captures the tenant code from replies on both transports: from the tenantCode header over HTTP,
 * or from the tenantCode field over TCP. The latest value wins and is read through getTenantCode.
 */
package com.pelsavia.base.http.interceptor;

import com.google.gson.JsonObject;
import com.pelsavia.imsdk.netty.request.TcpHttpClient;
import com.pelsavia.imsdk.netty.request.param.RequestParams;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Keeps the tenant code the server names in a reply, which HeaderInterceptor sends back. */
public class ResponseInterceptor implements Interceptor, TcpHttpClient.ResponseInterceptor {
    /**
     * Volatile, because it is written on whichever thread handles a reply and read on any thread
     * that builds request headers.
     */
    private volatile String tenantCode;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String code = response.header("tenantCode");
        // A reply without the header leaves the last code in place, so one header-less reply does
        // not clear it.
        if (code != null) {
            tenantCode = code;
        }
        return response;
    }

    @Override
    public void intercept(RequestParams request, JsonObject reply) {
        if (reply.has("tenantCode")) {
            tenantCode = reply.get("tenantCode").getAsString();
        }
    }

    public String getTenantCode() {
        return tenantCode;
    }

    /**
     * After this, no tenantCode header is sent until a reply names a tenant again.
     */
    public void resetTenantCode() {
        tenantCode = null;
    }
}
