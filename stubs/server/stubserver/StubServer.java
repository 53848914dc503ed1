// Stand-in for the app's server: the IM link (TCP, one JSON object a line) and an HTTP port serving
// the same handlers plus a file store, with its state in memory, seeded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int OK = 200;
    public static final int TOKEN_EXPIRED = 40029;

    /** Answers one request; what it returns is the reply's data. */
    public interface Handler {
        Object handle(Call call);
    }

    /** A refused request: the reply carries this code and message. */
    public static class Refused extends RuntimeException {
        public final int code;

        public Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: the signed-in user (null before sign-in), its link (null over HTTP), params and headers. */
    public static class Call {
        public final String path;
        public final JsonObject params;
        public final JsonObject headers;
        public final Link link;
        public String uid;

        Call(String path, JsonObject params, JsonObject headers, Link link, String uid) {
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.link = link;
            this.uid = uid;
        }

        public String str(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int integer(String name, int fallback) {
            String s = str(name);
            return s == null || s.isEmpty() ? fallback : Integer.parseInt(s);
        }

        /** The signed-in user; a call without one is refused as an expired token. */
        public String user() {
            if (uid == null) {
                throw new Refused(TOKEN_EXPIRED, "token expired");
            }
            return uid;
        }
    }

    /** One client's IM link. */
    public class Link {
        final Socket socket;
        final PrintWriter out;
        volatile String uid;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        }

        synchronized void send(JsonObject message) {
            out.println(message.toString());
        }

        void close() {
            if (links.remove(this) && uid != null) {
                ChatHandlers.online(StubServer.this, uid);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    public final Gson gson = new Gson();
    public final Store store;
    public final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    final List<Link> links = new CopyOnWriteArrayList<>();
    private final ServerSocket imSocket;
    private final HttpServer http;

    private StubServer(Store store, int imPort, int httpPort) throws IOException {
        this.store = store;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        imSocket = new ServerSocket(imPort, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serveHttp);
        handlers.put("/im/login", this::signIn);
        FileStore.register(this, http);
        NavigationHandlers.register(this, http);
        EchoHandlers.register(this);
        MessageHandlers.register(this);
        GroupHandlers.register(this);
        ContactHandlers.register(this);
        UserHandlers.register(this);
        TranslateHandlers.register(this);
        StickerHandlers.register(this);
        MineHandlers.register(this);
        SubsetHandlers.register(this);
        MessageHandlers.registerForwarding(this);
        CallHandlers.register(this);
        UpTopHandlers.register(this);
        UserHandlers.registerRoleAuthority(this);
        ChatListHandlers.register(this);
        StickerHandlers.registerChatPanel(this);
        GroupSendHandlers.register(this);
        UserHandlers.registerAuthorityCheck(this);
        GroupHandlers.registerNotices(this);
        TranslateHandlers.registerTranslateTo(this);
        StartHandlers.register(this);
        ChatSettingHandlers.register(this);
        GroupChatHandlers.register(this);
        ChatHandlers.register(this);
        ChatHandlers.registerContacts(this);
    }

    /** Starts on the given ports (0 picks free ones) with the seed data on the class path. */
    public static StubServer start(int imPort, int httpPort) throws IOException {
        StubServer server = new StubServer(Store.seed(), imPort, httpPort);
        server.http.start();
        Thread accept = new Thread(server::acceptLinks, "stub-im-accept");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public int imPort() {
        return imSocket.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + httpPort();
    }

    public void stop() {
        http.stop(0);
        try {
            imSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Link link : links) {
            link.close();
        }
    }

    /** Drops every open IM link, as a lost connection would. */
    public void dropLinks() {
        for (Link link : links) {
            link.close();
        }
    }

    /** Pushes an event to every link signed in as uid. */
    public void push(String uid, String type, Object data) {
        JsonObject message = new JsonObject();
        message.addProperty("push", type);
        message.add("data", gson.toJsonTree(data));
        for (Link link : links) {
            if (uid.equals(link.uid)) {
                link.send(message);
            }
        }
    }

    private Object signIn(Call call) {
        String uid = store.uidForToken(call.str("token"));
        if (uid == null) {
            throw new Refused(TOKEN_EXPIRED, "token expired");
        }
        call.uid = uid;
        if (call.link != null) {
            call.link.uid = uid;
            ChatHandlers.online(this, uid);
        }
        JsonObject user = store.user(uid).deepCopy();
        user.remove("password");
        return user;
    }

    /** Runs the handler for the call's path and shapes the reply as {code, message, data}. */
    public JsonObject dispatch(Call call) {
        JsonObject reply = new JsonObject();
        Handler handler = handlers.get(call.path);
        try {
            if (handler == null) {
                throw new Refused(MessageHandlers.NOT_FOUND, "no handler for " + call.path);
            }
            Object data;
            synchronized (store) {
                data = handler.handle(call);
            }
            reply.addProperty("code", OK);
            reply.addProperty("message", "ok");
            reply.add("data", gson.toJsonTree(data));
        } catch (Refused refused) {
            reply.addProperty("code", refused.code);
            reply.addProperty("message", refused.getMessage());
        }
        return reply;
    }

    private void acceptLinks() {
        while (!imSocket.isClosed()) {
            try {
                Link link = new Link(imSocket.accept());
                links.add(link);
                Thread reader = new Thread(() -> readLink(link), "stub-im-link");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLink(Link link) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(link.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject request = JsonParser.parseString(line).getAsJsonObject();
                JsonObject reply = dispatch(new Call(request.get("path").getAsString(), object(request, "params"),
                        object(request, "headers"), link, link.uid));
                reply.add("id", request.get("id"));
                link.send(reply);
            }
        } catch (IOException ignored) {
            // the link dropped
        } finally {
            link.close();
        }
    }

    private static JsonObject object(JsonObject parent, String name) {
        JsonElement e = parent.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        readForm(query, params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") && !body.isEmpty()) {
            JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
        } else {
            readForm(body, params);
        }
        JsonObject headers = new JsonObject();
        exchange.getRequestHeaders().forEach((k, v) -> headers.addProperty(k.toLowerCase(), v.get(0)));
        // The app sends the token as a header or as a global param.
        String token = headers.has("token") ? headers.get("token").getAsString() : params.has("token") ? params.get("token").getAsString() : null;
        Call call = new Call(exchange.getRequestURI().getPath(), params, headers, null, store.uidForToken(token));
        byte[] out = dispatch(call).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void readForm(String form, JsonObject into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Runs the stand-in alone: {@code StubServer [imPort httpPort]}. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stub server: im 127.0.0.1:" + server.imPort() + " http " + server.httpUrl());
        Thread.currentThread().join();
    }

    static InputStream resource(String name) {
        return StubServer.class.getResourceAsStream(name);
    }
}
