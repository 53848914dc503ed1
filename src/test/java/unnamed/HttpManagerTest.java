/*
 * Tests HttpManager against the test server that SessionFixture starts, signing in before each
 * test and turning the TCP link back on after it. Async replies reach the shared list got through
 * the callbacks made by record(), in order of arrival, and await polls until the expected count is
 * there. Over the link the token goes as a header, while over HTTP it goes as a param and the
 * server resolves the uid from it. The type argument of each anonymous HttpCallback decides how a
 * reply is parsed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.http.exception.DataException;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.pelsavia.base.R;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.exception.ResultException;
import com.pelsavia.imsdk.netty.request.param.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest extends SessionFixture {
    /**
     * Supplies the /echo path and the defaults page = 1 and lang = "base"; the echoes expect page
     * but no lang.
     */
    static class BaseApi implements ApiRequest {
        String lang = "base";
        Integer page = 1;

        @Override
        public String getApi() {
            return "/echo";
        }
    }

    /** The stand-in's /echo answers with the params and headers it got, or refuses with code. */
    static class EchoApi extends BaseApi {
        /**
         * ParamName sends this field under the key user_name instead of name.
         */
        @ParamName("user_name") String name = "al";
        /**
         * Neither this field nor BaseApi's lang shows up in the params the tests expect.
         */
        @IgnoreParam String lang;
        /**
         * A HeaderField string becomes one header, while a HeaderField map adds each of its
         * entries as a header, as buildParams shows with x-a.
         */
        @HeaderField String trace = "t-1";
        @HeaderField Map<String, String> extra = Map.of("x-a", "1");
        /**
         * While code and message stay null they are left out of the params; when set, the server
         * refuses with them.
         */
        Integer code;
        String message;
    }

    static class Echo {
        String uid;
        Map<String, String> params;
        Map<String, String> headers;
    }

    /**
     * Filled in arrival order, so index-based checks assume replies come back in the order they
     * were sent.
     */
    private final List<Object> got = new ArrayList<>();

    /** Records outcomes; an anonymous HttpCallback<X>(record()) {} names the type the reply is parsed into. */
    private <T> RequestHolder<T> record() {
        return new RequestHolder<T>() {
            @Override
            public void onSucceed(T result) {
                // Success must be delivered on the main thread; await idles the main looper so
                // these posts run.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                got.add(result);
            }

            @Override
            public void onFail(Exception e) {
                got.add(e);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private Echo echo(int i) {
        // Throws ClassCastException if entry i is an exception rather than a reply.
        return ((HttpData<Echo>) got.get(i)).getData();
    }

    /** Sends EchoApi with postAsync and requestAsync, then postSync and requestSync; all four echoes. */
    private List<Echo> echoAllFourWays() throws Exception {
        HttpManager.postAsync(new EchoApi(), new HttpCallback<HttpData<Echo>>(record()) {
        });
        HttpManager.requestAsync(ApplicationLifecycle.getInstance(), new EchoApi(), new HttpCallback<HttpData<Echo>>(record()) {
        });
        // The two async replies must arrive before the sync calls, so echo(0) and echo(1) are
        // theirs; sync results are returned directly and never enter got.
        await(() -> got.size() == 2);
        // The anonymous subclass keeps the full generic type HttpData<Echo> for parsing.
        TypeReference<HttpData<Echo>> type = new TypeReference<HttpData<Echo>>() {
        };
        return List.of(echo(0), echo(1), HttpManager.postSync(new EchoApi(), type).getData(),
                HttpManager.requestSync(ApplicationLifecycle.getInstance(), new EchoApi(), type).getData());
    }

    @Before
    public void signInFirst() throws Exception {
        signIn();
    }

    @After
    public void backToTheLink() {
        // TCP-enabled is static state, so a test that switched to HTTP would otherwise leave the
        // next test on HTTP.
        HttpManager.setTcpEnabled(true);
    }

    @Test
    public void requestsReachTheHandlerOverTheLinkAndOverHttp() throws Exception {
        String token = AppSettings.get("account.token");
        for (Echo echo : echoAllFourWays()) {
            assertEquals(Map.of("user_name", "al", "page", "1"), echo.params);
            assertEquals("t-1", echo.headers.get("trace"));
            assertEquals(token, echo.headers.get("token"));
        }
        // Cleared so echo(0) and echo(1) refer to this second HTTP round.
        got.clear();
        HttpManager.setTcpEnabled(false);
        for (Echo echo : echoAllFourWays()) {
            assertEquals(Map.of("user_name", "al", "page", "1", "token", token), echo.params);
            assertEquals("1", echo.headers.get("x-a"));
            // Only the HTTP path reports a uid, which the server derives from the token param.
            assertEquals(server.store.uidForToken(token), echo.uid);
        }
    }

    @Test
    public void tokenCodesSucceedOtherCodesFailAndOtherTypesAreDataErrors() throws Exception {
        // Expected: 40015, 40029 and 40030 succeed and carry their code; 95301 fails with the
        // app's own resource text; 95399 fails with the server's message.
        for (int code : new int[] {40015, 40029, 40030, 95301, 95399}) {
            EchoApi api = new EchoApi();
            api.code = code;
            api.message = "refused " + code;
            HttpManager.postAsync(api, new HttpCallback<HttpData<Echo>>(record()) {
            });
        }
        // A reply that cannot be parsed into a Map fails with DataException, while String receives
        // the raw JSON body.
        HttpManager.postAsync(new EchoApi(), new HttpCallback<Map<String, Object>>(record()) {
        });
        HttpManager.postAsync(new EchoApi(), new HttpCallback<String>(record()) {
        });
        await(() -> got.size() == 7);
        for (int i = 0; i < 3; i++) {
            assertEquals(new int[] {40015, 40029, 40030}[i], ((HttpData<?>) got.get(i)).getCode());
        }
        assertEquals(StringUtils.getString(R.string.business_code_95301), ((ResultException) got.get(3)).getMessage());
        assertEquals(95301, ((ResultException) got.get(3)).getHttpData().getCode());
        assertEquals("refused 95399", ((ResultException) got.get(4)).getMessage());
        assertEquals(StringUtils.getString(R.string.http_data_explain_error), ((DataException) got.get(5)).getMessage());
        assertTrue(((String) got.get(6)).contains("\"user_name\":\"al\""));
    }

    @Test
    public void buildParamsFollowsTheFieldAnnotations() {
        // Values keep their Java types here, so page is Integer 1, whereas the server echoes every
        // value as a string.
        RequestParams params = HttpManager.buildParams(new EchoApi());
        assertEquals("/echo", params.path);
        assertEquals(Map.of("page", 1, "user_name", "al"), params.getParams());
        assertEquals(Map.of("trace", "t-1", "x-a", "1"), params.getHeaders());
    }

    @Test
    public void clearTokenTakesTheTokenOffBothTransports() throws Exception {
        // Once the token is cleared, the link sends no token header, and HTTP sends no token param
        // and gets no uid back.
        HttpManager.clearToken();
        HttpManager.postAsync(new EchoApi(), new HttpCallback<HttpData<Echo>>(record()) {
        });
        await(() -> got.size() == 1);
        assertFalse(echo(0).headers.containsKey("token"));
        HttpManager.setTcpEnabled(false);
        HttpManager.postAsync(new EchoApi(), new HttpCallback<HttpData<Echo>>(record()) {
        });
        await(() -> got.size() == 2);
        assertFalse(echo(1).params.containsKey("token"));
        assertNull(echo(1).uid);
    }
}
