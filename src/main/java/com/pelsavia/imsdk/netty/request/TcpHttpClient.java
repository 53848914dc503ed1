package com.pelsavia.imsdk.netty.request;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelsavia.imsdk.netty.request.param.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import unnamed.ImConnectionManager;

/**
 * Sends API requests over the session's IM link (queued there until it is signed in): the global
 * headers and the request interceptors first; the reply goes through the response interceptors and
 * is parsed into the type asked for (a String type gets the reply's text). The boolean argument is
 * false at every call and changes nothing: the link sends every request the same way, and a GET
 * differs from a POST only over HTTP.
 */
public class TcpHttpClient {
    /** Adds to a request before it is sent (headers, a signature). */
    public interface RequestInterceptor {
        void intercept(RequestParams request);
    }

    /** Sees every reply, as the server sent it, before it is parsed. */
    public interface ResponseInterceptor {
        void intercept(RequestParams request, JsonObject reply);
    }

    /** The outcome of a request, on the link's thread. */
    public interface Callback<T> {
        void onSuccess(T data);

        void onFailure(Exception e);
    }

    private static final Gson GSON = new Gson();
    private static final Map<String, String> GLOBAL_HEADERS = new ConcurrentHashMap<>();
    private static final Map<String, RequestInterceptor> REQUEST_INTERCEPTORS = new LinkedHashMap<>();
    private static final List<ResponseInterceptor> RESPONSE_INTERCEPTORS = new CopyOnWriteArrayList<>();

    public static synchronized void addRequestInterceptor(String name, RequestInterceptor interceptor) {
        REQUEST_INTERCEPTORS.put(name, interceptor);
    }

    public static synchronized void clearRequestInterceptors() {
        REQUEST_INTERCEPTORS.clear();
    }

    public static void addResponseInterceptor(ResponseInterceptor interceptor) {
        RESPONSE_INTERCEPTORS.add(interceptor);
    }

    public static void clearResponseInterceptors() {
        RESPONSE_INTERCEPTORS.clear();
    }

    public static void addGlobalHeader(String name, String value) {
        GLOBAL_HEADERS.put(name, value);
    }

    public static void removeGlobalHeader(String name) {
        GLOBAL_HEADERS.remove(name);
    }

    public static <T> void postAsync(RequestParams params, Callback<T> callback, boolean flag, Type resultType, LifecycleOwner owner) {
        send(params, resultType, new Callback<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                if (alive(owner)) {
                    callback.onSuccess((T) data);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (alive(owner)) {
                    callback.onFailure(e);
                }
            }
        });
    }

    public static <T> void getAsync(RequestParams params, Callback<T> callback, boolean flag, Type resultType, LifecycleOwner owner) {
        postAsync(params, callback, flag, resultType, owner);
    }

    /** Blocks until the reply (or the link's timeout); never call it on the main thread. */
    @SuppressWarnings("unchecked")
    public static <R> R postSync(RequestParams params, TypeToken<?> type, boolean flag) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        send(params, type.getType(), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                result.complete(data);
            }

            @Override
            public void onFailure(Exception e) {
                result.completeExceptionally(e);
            }
        });
        try {
            return (R) result.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    public static <R> R getSync(RequestParams params, TypeToken<?> type, boolean flag) throws Exception {
        return postSync(params, type, flag);
    }

    private static boolean alive(LifecycleOwner owner) {
        return owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }

    private static void send(RequestParams params, Type resultType, Callback<Object> callback) {
        for (Map.Entry<String, String> header : GLOBAL_HEADERS.entrySet()) {
            params.getHeaders().putIfAbsent(header.getKey(), header.getValue());
        }
        List<RequestInterceptor> interceptors;
        synchronized (TcpHttpClient.class) {
            interceptors = new ArrayList<>(REQUEST_INTERCEPTORS.values());
        }
        for (RequestInterceptor interceptor : interceptors) {
            interceptor.intercept(params);
        }
        JsonObject request = new JsonObject();
        request.addProperty("path", params.path);
        request.add("headers", GSON.toJsonTree(params.getHeaders()));
        request.add("params", params.paramsJson());
        ImConnectionManager.getInstance().send(request, new ImConnectionManager.Reply() {
            @Override
            public void onReply(JsonObject reply) {
                Object data;
                try {
                    for (ResponseInterceptor interceptor : RESPONSE_INTERCEPTORS) {
                        interceptor.intercept(params, reply);
                    }
                    data = resultType == String.class ? reply.toString() : GSON.fromJson(reply, resultType);
                } catch (RuntimeException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(data);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
