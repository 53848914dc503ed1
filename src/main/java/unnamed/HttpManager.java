/*
 * Sends API requests either through TcpHttpClient or through an OkHttp-based HTTP stack, and both
 * paths share one set of interceptor instances held in static fields. init builds the OkHttp
 * client, starts HttpConfig and registers the same interceptors on TcpHttpClient, while
 * initDefault only does the TcpHttpClient registration. Each request method checks tcpEnabled at
 * call time. On the TCP path, buildParams reflects the request object's fields into RequestParams,
 * and UiCallback turns the raw result into a success or a failure delivered on the UI thread. On
 * the HTTP path, the config is started lazily through initFromConfig and RequestManager sends the
 * request.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.hjq.http.exception.DataException;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.model.BodyType;

import com.pelsavia.base.R;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.RequestHandler;
import com.pelsavia.base.http.RequestServer;
import com.pelsavia.base.http.TimingEventListener;
import com.pelsavia.base.http.exception.ResultException;
import com.pelsavia.base.http.interceptor.HeaderInterceptor;
import com.pelsavia.base.http.interceptor.RequestFailInterceptor;
import com.pelsavia.base.http.interceptor.ResponseInterceptor;
import com.pelsavia.base.http.interceptor.SignInterceptor;
import com.pelsavia.base.http.interceptor.TokenExpireInterceptor;
import com.pelsavia.base.http.interceptor.UpdateHostInterceptor;
import com.pelsavia.base.http.model.LoginModel;
import com.pelsavia.base.racing.models.BootInfo;
import com.pelsavia.imsdk.netty.request.TcpHttpClient;
import com.pelsavia.imsdk.netty.request.param.ParamType;
import com.pelsavia.imsdk.netty.request.param.RequestParams;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 *    desc   : 网络请求管理类
 */
public class HttpManager {

    /**
     * Read by every request method at call time to choose the TCP path; it starts as true, so HTTP
     * is used only after setTcpEnabled(false).
     */
    public static boolean tcpEnabled = true;

    public static Application application;
    /**
     * Null until init or initDefault creates them; after that the same instances are reused by
     * both the OkHttp client and TcpHttpClient.
     */
    public static RequestFailInterceptor requestFailInterceptor;
    public static TokenExpireInterceptor tokenExpireInterceptor;
    public static SignInterceptor signInterceptor;
    public static ResponseInterceptor responseInterceptor;
    public static HeaderInterceptor headerInterceptor;
    /**
     * Set only by init with a non-empty URL; initFromConfig prefers this value over the URL from
     * boot info.
     */
    public static String baseUrl;

    public static RequestFailInterceptor getRequestFailInterceptor() {
        return requestFailInterceptor;
    }

    public static TokenExpireInterceptor getTokenExpireInterceptor() {
        return tokenExpireInterceptor;
    }

    public static ResponseInterceptor getResponseInterceptor() {
        return responseInterceptor;
    }

    /**
     * A null or empty baseUrl returns before anything is stored, so neither the interceptors,
     * HttpConfig nor TcpHttpClient are touched.
     */
    public static void init(Context context, String baseUrl) {

        if (TextUtils.isEmpty(baseUrl))
            return;
        HttpManager.baseUrl = baseUrl;
        application = (Application) context.getApplicationContext();
        // The null checks make repeated init calls reuse the instances already created instead of
        // building new ones.
        if (requestFailInterceptor == null) {
            requestFailInterceptor = new RequestFailInterceptor();
        }
        if (tokenExpireInterceptor == null) {
            tokenExpireInterceptor = new TokenExpireInterceptor();
        }
        if (signInterceptor == null) {
            signInterceptor = new SignInterceptor();
        }
        if (responseInterceptor == null) {
            responseInterceptor = new ResponseInterceptor();
        }
        if (headerInterceptor == null) {
            headerInterceptor = new HeaderInterceptor();
        }
        // OkHttp runs application interceptors in the order they are added, so headers are applied
        // before token-expiry handling, signing and response processing; the read timeout is 20000
        // ms, that is 20 s.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .eventListenerFactory(TimingEventListener::new)
                .addInterceptor(headerInterceptor)
                .addInterceptor(tokenExpireInterceptor)
                .addInterceptor(signInterceptor)
                .addInterceptor(responseInterceptor);
        // The host-updating interceptor is added only when boot info is already loaded and its OSS
        // info reports merge, so an init that runs before boot info exists builds a client without
        // it.
        BootInfo bootInfo = UserManager.getInstance().getBootInfo();
        if (bootInfo != null && bootInfo.getOssInfo() != null && bootInfo.getOssInfo().isMerge()) {
            client.addInterceptor(new UpdateHostInterceptor());
        }
        // Added after the optional host interceptor, so it is always the last interceptor in the
        // chain.
        client.addInterceptor(requestFailInterceptor);
        // Debug builds bypass any system proxy for this client.
        if (DebugConfig.isDebug)
            client.proxy(Proxy.NO_PROXY);
        // The base URL reaches HttpConfig through RequestServer, and setDebug is passed true
        // whatever DebugConfig says.
        HttpConfig.with(client.build())
                .setDebug(true)
                .setServer(new RequestServer(baseUrl))
                .setHandler(new RequestHandler((Application) context.getApplicationContext()))
                .setRetryCount(3)
                .start();
        // Clearing first keeps a repeated init from registering the same interceptors twice; the
        // TCP client then gets two named request interceptors and three response interceptors in
        // this order.
        TcpHttpClient.clearRequestInterceptors();
        TcpHttpClient.clearResponseInterceptors();
        TcpHttpClient.addRequestInterceptor("headerInterceptor", headerInterceptor);
        TcpHttpClient.addRequestInterceptor("signInterceptor", signInterceptor);
        TcpHttpClient.addResponseInterceptor(tokenExpireInterceptor);
        TcpHttpClient.addResponseInterceptor(requestFailInterceptor);
        TcpHttpClient.addResponseInterceptor(responseInterceptor);
    }

    /**
     * Setting headerInterceptor to null makes the next init or initDefault create a new one;
     * clients configured earlier keep the old instance until they are configured again.
     */
    public static void reset() {
        if (headerInterceptor != null) {
            headerInterceptor = null;
        }
        if (responseInterceptor != null) {
            // The tenant code is cleared on the shared instance, which stays registered on both
            // transports.
            responseInterceptor.resetTenantCode();
        }
        CacheManager.getInstance().clear();
    }

    public static void setTcpEnabled(boolean tcpEnabled) {
        HttpManager.tcpEnabled = tcpEnabled;
    }

    public static boolean isTcpEnabled() {
        return tcpEnabled;
    }

    /**
     * Takes the application from Utils.getApp and wires only TcpHttpClient; HttpConfig is not
     * started here, so a later HTTP request goes through initFromConfig.
     */
    public static void initDefault() {
        application = Utils.getApp();
        if (requestFailInterceptor == null) {
            requestFailInterceptor = new RequestFailInterceptor();
        }
        if (tokenExpireInterceptor == null) {
            tokenExpireInterceptor = new TokenExpireInterceptor();
        }
        if (signInterceptor == null) {
            signInterceptor = new SignInterceptor();
        }
        if (responseInterceptor == null) {
            responseInterceptor = new ResponseInterceptor();
        }
        if (headerInterceptor == null) {
            headerInterceptor = new HeaderInterceptor();
        }
        TcpHttpClient.clearRequestInterceptors();
        TcpHttpClient.clearResponseInterceptors();
        TcpHttpClient.addRequestInterceptor("headerInterceptor", headerInterceptor);
        TcpHttpClient.addRequestInterceptor("signInterceptor", signInterceptor);
        TcpHttpClient.addResponseInterceptor(tokenExpireInterceptor);
        TcpHttpClient.addResponseInterceptor(requestFailInterceptor);
        TcpHttpClient.addResponseInterceptor(responseInterceptor);
    }

    /**
     * Reads HttpConfig's private static sConfig field by reflection; if the field is missing or
     * cannot be accessed, the error is printed and false is returned, which makes callers run
     * initFromConfig.
     */
    public static boolean isConfigInitialized() {
        try {
            // 通过反射判断 HTTP 配置是否已初始化
            Field field = HttpConfig.class.getDeclaredField("sConfig");
            field.setAccessible(true);
            return field.get(null) != null;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Falls back to the boot info config URL when no base URL was stored; the token is then put
     * into the global params either way, with an empty string when there is no login model.
     */
    public static void initFromConfig() {

        String baseUrl = HttpManager.baseUrl;

        if (TextUtils.isEmpty(baseUrl)) {
            BootInfo bootInfo = UserManager.getInstance().getBootInfo();
            if (bootInfo != null && bootInfo.getConfigInfo() != null) {
                baseUrl = bootInfo.getConfigInfo().getUrl();
            }
        }

        // Uses the application saved by an earlier init or initDefault, and otherwise
        // Utils.getApp.
        init(application == null ? Utils.getApp() : application, baseUrl);
        LoginModel loginModel = UserManager.getInstance().getLoginModel();
        HttpConfig.getGlobalParams().put("token", loginModel != null ? loginModel.getToken() : "");
    }

    /**
     * Removes the token from both transports' global values.
     */
    public static void clearToken() {
        HttpConfig.getGlobalParams().remove("token");
        TcpHttpClient.removeGlobalHeader("token");
    }

    /**
     * A Map value is flattened: each entry with a non-null key and a non-null value is added under
     * its own key, and key itself is ignored. For example, {a=1, b=null} adds only "a"→"1". Any
     * other value, including null, is stored under key through String.valueOf, so null becomes
     * "null".
     */
    public static void putParam(Map<String, String> params, String key, Object value) {
        if (value instanceof Map) {
            Map<?, ?> values = ((Map<?, ?>) value);
            for (Object k : values.keySet()) {
                if (k != null && values.get(k) != null) {
                    params.put(String.valueOf(k), String.valueOf(values.get(k)));
                }
            }
        } else {
            params.put(key, String.valueOf(value));
        }
    }

    /**
     * Binds the request to the application-wide lifecycle owner.
     */
    public static <T> void postAsync(ApiRequest request, HttpCallback<?> callback) {
        postAsync(ApplicationLifecycle.getInstance(), request, callback);
    }

    /**
     * The TCP branch returns before the HTTP config check, so TCP requests never start HttpConfig.
     */
    public static void postAsync(LifecycleOwner owner, ApiRequest request, HttpCallback<?> callback) {
        if (tcpEnabled) {
            RequestParams params = buildParams(request);
            UiCallback<?> uiCallback = new UiCallback<>(callback);
            TcpHttpClient.postAsync(params, uiCallback, false, uiCallback.getResultType(), owner);
            return;
        }

        if (!isConfigInitialized()) {
            initFromConfig();
        }
        PostRequest postRequest = RequestManager.post(owner).createRequest(request);
        postRequest.request(callback);
    }

    public static <T> T postSync(ApiRequest request, TypeReference<T> type) throws Exception {
        return postSync(ApplicationLifecycle.getInstance(), request, type);
    }

    public static <T> T postSync(LifecycleOwner owner, ApiRequest request, TypeReference<T> type) throws Exception {

        if (tcpEnabled) {
            RequestParams params = buildParams(request);
            // The result type is read from type's generic superclass, which works when type is an
            // anonymous subclass such as new TypeReference<Foo>(){}; its first type argument, Foo,
            // becomes the TypeToken.
            return TcpHttpClient.postSync(params, TypeToken.get(((ParameterizedType) type.getClass().getGenericSuperclass()).getActualTypeArguments()[0]), false);
        }
        if (!isConfigInitialized()) {
            initFromConfig();
        }
        return RequestManager.post(owner)
                .createRequest(request)
                .execute(type);
    }

    public static <T> void requestAsync(ApiRequest request, HttpCallback<?> callback) {
        requestAsync(ApplicationLifecycle.getInstance(), request, callback);
    }

    /**
     * Same routing as postAsync, but it sends a GET on both transports.
     */
    public static void requestAsync(LifecycleOwner owner, ApiRequest request, HttpCallback<?> callback) {

        if (tcpEnabled) {
            RequestParams params = buildParams(request);
            UiCallback<?> uiCallback = new UiCallback<>(callback);
            TcpHttpClient.getAsync(params, uiCallback, false, uiCallback.getResultType(), owner);
            return;
        }
        if (!isConfigInitialized()) {
            initFromConfig();
        }
        RequestManager.get(owner)
                .createRequest(request).request(callback);
    }

    /**
     * Synchronous GET; it has no overload that supplies a default owner.
     */
    public static <T> T requestSync(LifecycleOwner owner, ApiRequest request, TypeReference<T> type) throws Exception {

        if (tcpEnabled) {
            RequestParams params = buildParams(request);
            return TcpHttpClient.getSync(params, TypeToken.get(((ParameterizedType) type.getClass().getGenericSuperclass()).getActualTypeArguments()[0]), false);
        }
        if (!isConfigInitialized()) {
            initFromConfig();
        }
        return RequestManager.get(owner)
                .createRequest(request)
                .execute(type);
    }

    /**
     * A null request yields the freshly obtained RequestParams with no path and no parameters.
     */
    public static RequestParams buildParams(ApiRequest request) {
        RequestParams params = RequestParams.obtain();
        if (request == null) {
            return params;
        }
        params.setPath(request.getApi());
        // The body is sent as JSON only when the request implements BodyTypeProvider and returns
        // BodyType.JSON; in every other case it is sent as form data.
        BodyType bodyType = request instanceof BodyTypeProvider ? ((BodyTypeProvider) request).getBodyType() : null;
        params.setParaType(BodyType.JSON == bodyType ? ParamType.JSON : ParamType.FORM);
        for (Field field : ReflectUtils.getAllFields(request.getClass())) {
            field.setAccessible(true);
            if (ReflectUtils.isIgnoredField(field)) {
                continue;
            }
            try {
                Object value = field.get(request);
                // A ParamName annotation overrides the field name as the key; outer-instance
                // fields matching this$N and a Companion field are skipped only when no ParamName
                // is present.
                ParamName paramName = field.getAnnotation(ParamName.class);
                String key;
                if (paramName != null) {
                    key = paramName.value();
                } else {
                    key = field.getName();
                    // 跳过内部类持有的外部类引用和 Kotlin 伴生对象
                    if (key.matches("this\\$\\d+") || "Companion".equals(key)) {
                        continue;
                    }
                }
                // IgnoreParam is checked before the null check, and it removes the key from the
                // headers or the params instead of adding it. This way it can drop an entry that
                // an earlier field added, for example one flattened from a Map header.
                if (field.isAnnotationPresent(IgnoreParam.class)) {
                    if (field.isAnnotationPresent(HeaderField.class)) {
                        params.getHeaders().remove(key);
                        continue;
                    }
                    params.getParams().remove(key);
                    continue;
                }
                // Null values are skipped, so they never reach putParam and become the string
                // "null".
                if (value == null) {
                    continue;
                }
                // Header fields go through putParam, so a Map field spreads into several headers;
                // other fields are passed to addParam unconverted.
                if (field.isAnnotationPresent(HeaderField.class)) {
                    putParam(params.getHeaders(), key, value);
                    continue;
                }
                params.addParam(key, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Adapts TcpHttpClient's callback to HttpCallback: resultType is taken from the callback's
     * generic type and handed to TcpHttpClient for decoding, and every outcome is posted to the UI
     * thread with a null check on callback.
     */
    public static class UiCallback<T> extends RequestHolder<T> implements TcpHttpClient.Callback<T> {

        public final HttpCallback<T> callback;
        public Type resultType;

        public UiCallback(HttpCallback<T> callback) {
            this.callback = callback;
            resultType = ReflectUtils.getGenericType(callback);
        }

        public Type getResultType() {
            return resultType;
        }

        @Override
        public void onSuccess(T data) {

            // A String result is passed to onSucceed as it is.
            if (data instanceof String) {
                ThreadUtils.runOnUiThread(() -> {
                    if (callback != null)
                        callback.onSucceed(data);
                });


            } else if (data instanceof HttpData) {

                // HttpData with one of the three listed codes goes to onSucceed without an
                // isSucceed check. Other codes go to onSucceed only when isSucceed is true, and
                // otherwise fail with a ResultException that carries the ErrorMapper message and
                // the HttpData.
                HttpData httpData = (HttpData) data;

                // 这几个状态码直接回调成功，交由上层处理
                if (httpData.getCode() == 40015
                        || httpData.getCode() == 40029
                        || httpData.getCode() == 40030) {

                    ThreadUtils.runOnUiThread(() -> {
                        if (callback != null)
                            callback.onSucceed(data);
                    });

                } else {
                    // 判断Http数据结果是否成功
                    if (httpData.isSucceed()) {
                        ThreadUtils.runOnUiThread(() -> {
                            if (callback != null)
                                callback.onSucceed(data);
                        });
                    } else {
                        // 代表数据结果错误
                        onFailure(new ResultException(ErrorMapper.getInstance().getMessage(
                                httpData.getCode(),
                                httpData.getMessage()),
                                httpData));
                    }
                }

            } else {

                // Any other type, including null, fails with a DataException that uses the
                // localized parse-error string.
                onFailure(new DataException(StringUtils.getString(R.string.http_data_explain_error)));
            }
        }

        @Override
        public void onFailure(Exception e) {

            ThreadUtils.runOnUiThread(() -> {
                if (callback != null)
                    callback.onFail(e);
            });
        }

        /**
         * Both failure entry points end in the same UI-thread call to onFail.
         */
        @Override
        public void onFail(Exception e) {

            onFailure(e);
        }
    }
}
