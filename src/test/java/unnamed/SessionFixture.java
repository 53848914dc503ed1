package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.base.http.model.LoginModel;
import com.pelsavia.imsdk.netty.im.callback.ImClientConnectStatusCallback;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;

import stubserver.StubServer;

/** Starts the server stand-in once on free ports, points the settings at it, and signs in as the start does. */
public abstract class SessionFixture {
    protected static StubServer server;
    /** What the link reported since the last signIn: connecting, connected, failed, expired. */
    protected static final List<String> events = new CopyOnWriteArrayList<>();
    private static final ImClientConnectStatusCallback RECORDER = new ImClientConnectStatusCallback() {
        @Override
        public void onConnectFailed() {
            events.add("failed");
        }

        @Override
        public void onTokenExpired() {
            events.add("expired");
        }

        @Override
        public void onConnecting() {
            events.add("connecting");
        }

        @Override
        public void onConnected(boolean isNetworkConnect) {
            events.add("connected");
        }
    };

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0, 0);
            System.setProperty("im.host", "127.0.0.1");
            System.setProperty("im.port", String.valueOf(server.imPort()));
            System.setProperty("http.url", server.httpUrl());
        }
    }

    /** Stores the account as the start does and builds the session as MainActivity does. */
    protected static void signIn(String token) {
        LoginModel account = new LoginModel();
        account.token = token;
        account.userUID = server.store.uidForToken(token);
        UserManager.getInstance().saveLoginModel(account);
        HttpManager.initFromConfig();
        ImConnectionManager.getInstance().addConnectStatusCallback(RECORDER);
        events.clear();
        AppSession.with(Utils.getApp())
                .setHeaders(HttpConfig.getInstance().getHeaders())
                .setServerUrl(UserManager.getInstance().getServerUrl())
                .setTimeout(5000)
                .setAutoReconnect(true)
                .setToken(token)
                .setUserUid(server.store.uidForToken(token))
                .build();
    }

    protected static void signIn() throws InterruptedException {
        signIn(AppSettings.get("account.token"));
        await(() -> events.contains("connected"));
    }

    /** Waits for done, running what the workers post to the main thread. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Another account's IM link to the stand-in, as that account's app would hold it. */
    public static class RawLink implements Closeable {
        private final Socket socket;
        private final PrintWriter out;
        private final BufferedReader in;
        private final List<JsonObject> unread = new ArrayList<>();

        public RawLink(String token) throws IOException {
            socket = new Socket("127.0.0.1", server.imPort());
            socket.setSoTimeout(5000);
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            request("/im/login", "token", token);
        }

        /** Sends a request (params: name, value, ...) and returns its reply's data. */
        public JsonElement request(String path, String... params) throws IOException {
            JsonObject request = new JsonObject();
            request.addProperty("id", "raw");
            request.addProperty("path", path);
            request.add("params", new JsonObject());
            for (int i = 0; i < params.length; i += 2) {
                request.getAsJsonObject("params").addProperty(params[i], params[i + 1]);
            }
            out.println(request);
            return next("raw");
        }

        /** The next push of this type ("raw": the next reply), waiting up to 5 s. */
        public JsonElement next(String type) throws IOException {
            for (int i = 0; ; i++) {
                JsonObject message = i < unread.size() ? unread.get(i) : JsonParser.parseString(in.readLine()).getAsJsonObject();
                if (type.equals(message.has("push") ? message.get("push").getAsString() : "raw")) {
                    unread.remove(message);
                    return message.get("data");
                }
                if (i >= unread.size()) {
                    unread.add(message);
                }
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /** Waits until the link has answered all sent before, and those answers have been handled. */
    protected static void settle() throws InterruptedException {
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        AppSession.request("/echo", Object.class, data -> answered.set(true), (code, message) -> answered.set(true));
        await(answered::get);
    }

    /**
     * Screens a test leaves open must not stay the top activity for the next test. Robolectric does not
     * destroy a finished screen as the system does: it is destroyed here, or it keeps its
     * session listeners and goes on reloading, binding and laying out its views while later tests run.
     */
    @After
    public void finishOpenScreens() {
        for (android.app.Activity screen : com.blankj.utilcode.util.ActivityUtils.getActivityList()) {
            screen.finish();
            new android.app.Instrumentation().callActivityOnDestroy(screen);
        }
    }
}
