package unnamed;

import com.pelsavia.base.http.RequestHandler;
import com.pelsavia.base.http.RequestServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

/**
 * The HTTP transport's setup, started by HttpManager.init: the client, server, handler and retry
 * count, and the headers sent with every request. The global params (e.g. the token) are sent
 * with every request too, and outlive a restart.
 */
public class HttpConfig {
    private static HttpConfig sConfig;
    private static final Map<String, String> GLOBAL_PARAMS = new ConcurrentHashMap<>();

    public final OkHttpClient client;
    public final Map<String, String> headers = new ConcurrentHashMap<>();
    public RequestServer server;
    public RequestHandler handler;
    public int retryCount;
    public boolean debug;

    private HttpConfig(OkHttpClient client) {
        this.client = client;
    }

    public static HttpConfig with(OkHttpClient client) {
        return new HttpConfig(client);
    }

    /** The started config; throws until HttpManager.init has started one. */
    public static HttpConfig getInstance() {
        if (sConfig == null) {
            throw new IllegalStateException("HttpConfig is not started: call HttpManager.init first");
        }
        return sConfig;
    }

    public static Map<String, String> getGlobalParams() {
        return GLOBAL_PARAMS;
    }

    public HttpConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public HttpConfig setServer(RequestServer server) {
        this.server = server;
        return this;
    }

    public HttpConfig setHandler(RequestHandler handler) {
        this.handler = handler;
        return this;
    }

    public HttpConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public void start() {
        sConfig = this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
