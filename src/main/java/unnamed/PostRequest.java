/*
 * Builds an OkHttp Request from the API object, then runs it either on a shared thread pool
 * (request) or on the caller's thread (execute). Both paths go through run. It retries on
 * IOException, and the config's handler turns the response into the result type. Failures are
 * mapped by handler.requestFail. In the async path, results reach the UiCallback only while the
 * owner is not destroyed, and onStart and onEnd go through ThreadUtils.runOnUiThread.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ThreadUtils;
import com.pelsavia.imsdk.netty.request.param.ParamType;
import com.pelsavia.imsdk.netty.request.param.RequestParams;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request over HTTP (a GET when made by RequestManager.get): the params HttpManager.buildParams
 * makes plus the global params, the config's headers plus the request's, retried on a transport
 * failure as often as the config says.
 */
public class PostRequest {
    /**
     * A cached pool gives each concurrent request a thread and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final LifecycleOwner owner;
    private final String method;
    private final ApiRequest api;

    PostRequest(LifecycleOwner owner, String method, ApiRequest api) {
        this.owner = owner;
        this.method = method;
        this.api = api;
    }

    /** Runs the request in the background; callback hears onStart, the outcome and onEnd on the main thread. */
    public void request(HttpCallback<?> callback) {
        // The wrapper's result type decides which type the handler parses the response into.
        HttpManager.UiCallback<?> ui = new HttpManager.UiCallback<>(callback);
        HttpConfig config = HttpConfig.getInstance();
        // The Call is made once here, so onStart and onEnd get the same object. Retries in run use
        // clones of it.
        Call call = config.client.newCall(build(config));
        ThreadUtils.runOnUiThread(() -> {
            if (callback != null) {
                callback.onStart(call);
            }
        });
        EXECUTOR.execute(() -> {
            try {
                Object data = run(config, call, ui.getResultType());
                // If the owner is destroyed mid-request, the outcome is dropped, but onEnd below
                // is still posted.
                if (alive()) {
                    deliver(ui, data);
                }
            } catch (Exception e) {
                if (alive()) {
                    ui.onFailure(config.handler.requestFail(e));
                }
            }
            // Posted after success and failure alike, whatever the owner's state.
            ThreadUtils.runOnUiThread(() -> {
                if (callback != null) {
                    callback.onEnd(call);
                }
            });
        });
    }

    @SuppressWarnings("unchecked")
    public <T> T execute(TypeReference<T> type) throws Exception {
        HttpConfig config = HttpConfig.getInstance();
        try {
            // Blocks the calling thread. This path has no owner check and no onStart or onEnd.
            return (T) run(config, config.client.newCall(build(config)), type.getType());
        } catch (Exception e) {
            throw config.handler.requestFail(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(HttpManager.UiCallback<T> ui, Object data) {
        // The cast is unchecked. It relies on the handler having parsed into the type the
        // UiCallback reported.
        ui.onSuccess((T) data);
    }

    private boolean alive() {
        // A null owner means results are always delivered.
        return owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }

    private static Object run(HttpConfig config, Call call, Type type) throws Exception {
        // An OkHttp Call runs only once, so each retry clones it. With retryCount 2, attempts 0, 1
        // and 2 give up to three executions.
        for (int attempt = 0; ; attempt++) {
            Call current = attempt == 0 ? call : call.clone();
            // The response is closed when this block ends, so the handler must read the body
            // inside requestSuccess. An IOException thrown there is retried as well.
            try (Response response = current.execute()) {
                if (config.debug) {
                    LogUtil.d(current.request().method() + " " + current.request().url() + " -> " + response.code());
                }
                return config.handler.requestSuccess(response, type);
            } catch (IOException e) {
                // A cancelled call is not retried. Its IOException is rethrown at once.
                if (attempt >= config.retryCount || current.isCanceled()) {
                    throw e;
                }
            }
        }
    }

    private Request build(HttpConfig config) {
        RequestParams params = HttpManager.buildParams(api);
        for (Map.Entry<String, String> param : HttpConfig.getGlobalParams().entrySet()) {
            // putIfAbsent lets the request's own params win over global params with the same key.
            params.getParams().putIfAbsent(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder();
        // header() replaces earlier values of a name, so the request's headers override the
        // config's.
        config.getHeaders().forEach(request::header);
        params.getHeaders().forEach(request::header);
        HttpUrl url = HttpUrl.get(config.server.url(api.getApi()));
        if ("GET".equals(method)) {
            HttpUrl.Builder query = url.newBuilder();
            // A GET puts every param in the query string; the JSON param type applies only to POST
            // bodies.
            params.getParams().forEach((key, value) -> query.addQueryParameter(key, RequestParams.text(value)));
            return request.url(query.build()).get().build();
        }
        // A JSON request sends paramsJson as the body. Any other type falls through to a form
        // body.
        if (params.paraType == ParamType.JSON) {
            return request.url(url).post(RequestBody.create(params.paramsJson().toString(), MediaType.get("application/json; charset=utf-8"))).build();
        }
        FormBody.Builder form = new FormBody.Builder();
        params.getParams().forEach((key, value) -> form.add(key, RequestParams.text(value)));
        return request.url(url).post(form.build()).build();
    }
}
