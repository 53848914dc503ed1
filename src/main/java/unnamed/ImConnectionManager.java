/*
 * Each connect() or disconnect() bumps a generation counter under the lock. Every later step
 * (open, the login reply, the reader's drop) carries the generation it started with and stops once
 * that no longer matches, so a replaced link cannot touch the current one. Opens, reconnect delays
 * and request timeouts run on one worker thread, while each socket gets its own reader thread.
 * Requests made before sign-in wait in queue and are flushed once the login is accepted; requests
 * already written are failed by failSent when the link goes.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.imsdk.netty.im.callback.ImClientConnectStatusCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * The session's IM link: one TCP socket to the server carrying one JSON object a line. It signs in
 * with the session's token, sends requests (queued until signed in) and matches their replies by
 * id, hands pushes to AppSession, reports its state to the connect-status callbacks (on the link's
 * threads) and, when asked to, reconnects after a drop.
 */
public class ImConnectionManager {
    private static final ImConnectionManager INSTANCE = new ImConnectionManager();
    /**
     * A retry keeps the generation of the attempt that dropped, so a connect() or disconnect() in
     * the meantime cancels it.
     */
    private static final long RECONNECT_DELAY_MS = 500;

    /** A request's reply, or why it has none. */
    public interface Reply {
        void onReply(JsonObject reply);

        void onError(Exception e);
    }

    private final List<ImClientConnectStatusCallback> callbacks = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im-link-worker");
        t.setDaemon(true);
        return t;
    });
    /**
     * Login and ordinary requests share this counter; the ids become string keys in replies and
     * are matched against each reply line's "id".
     */
    private final AtomicLong ids = new AtomicLong();
    /**
     * Whoever removes an entry first (the reader, the timeout or failSent) calls it, so each Reply
     * fires at most once.
     */
    private final Map<String, Reply> replies = new ConcurrentHashMap<>();
    private final List<JsonObject> queue = new ArrayList<>();
    /**
     * Read by the reader thread without the lock; while it is null, pushes are dropped.
     */
    Consumer<JsonObject> pushListener;
    private String host;
    private int port;
    private String token;
    private boolean autoReconnect;
    /**
     * Used both as the socket connect timeout and as each request's reply timeout.
     */
    private int timeoutMs = 30_000;
    private Socket socket;
    private PrintWriter out;
    private boolean signedIn;
    /** Counts connect() calls: a socket of an older one is no longer the link. */
    private int generation;

    public static ImConnectionManager getInstance() {
        return INSTANCE;
    }

    public void addConnectStatusCallback(ImClientConnectStatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeConnectStatusCallback(ImClientConnectStatusCallback callback) {
        callbacks.remove(callback);
    }

    /** Whether the link is up and signed in now. */
    public synchronized boolean isSignedIn() {
        return signedIn;
    }

    /** Closes any open link and opens a new one to host:port, signed in with token. */
    public void connect(String host, int port, String token, boolean autoReconnect, int timeoutMs) {
        int gen;
        synchronized (this) {
            // Closing the link first and then bumping the generation makes the old reader's drop
            // and any pending open of the old link return without effect.
            closeLink();
            gen = ++generation;
            this.host = host;
            this.port = port;
            this.token = token;
            this.autoReconnect = autoReconnect;
            this.timeoutMs = timeoutMs;
        }
        // Runs outside the lock, so Reply code does not run while it is held; queued requests stay
        // for the new link.
        failSent();
        worker.execute(() -> open(gen));
    }

    /** Closes the link for good: no reconnect until the next connect(). */
    public void disconnect() {
        synchronized (this) {
            closeLink();
            generation++;
            autoReconnect = false;
        }
        failSent();
    }

    /** Sends a request now if signed in, else when the link is up; its reply comes to reply. */
    public void send(JsonObject request, Reply reply) {
        String id = String.valueOf(ids.incrementAndGet());
        request.addProperty("id", id);
        // Registered before writing, so a fast reply on the reader thread finds it.
        replies.put(id, reply);
        synchronized (this) {
            if (signedIn) {
                // out is non-null here, because closeLink clears out and signedIn together.
                out.println(request);
            } else {
                queue.add(request);
            }
        }
        // On the worker thread: if no reply arrived, the request is also taken out of queue if it
        // never went out, and onError names its "path".
        worker.schedule(() -> {
            Reply late = replies.remove(id);
            if (late != null) {
                synchronized (this) {
                    queue.remove(request);
                }
                late.onError(new SocketTimeoutException("no reply to " + request.get("path")));
            }
        }, timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Tells the callbacks that the server refused the session's token. */
    public void notifyTokenExpired() {
        for (ImClientConnectStatusCallback callback : callbacks) {
            callback.onTokenExpired();
        }
    }

    private void open(int gen) {
        String host;
        int port;
        synchronized (this) {
            if (gen != generation) {
                return;
            }
            host = this.host;
            port = this.port;
        }
        // Called on the worker thread before every attempt, reconnects included.
        for (ImClientConnectStatusCallback callback : callbacks) {
            callback.onConnecting();
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), timeoutMs);
            synchronized (this) {
                // Checked again after the blocking connect: if the link was replaced meanwhile,
                // this socket is closed and never installed.
                if (gen != generation) {
                    s.close();
                    return;
                }
                socket = s;
                out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // A failed connect counts as a drop and may schedule a retry.
            dropped(gen, s);
            return;
        }
        Thread reader = new Thread(() -> read(gen, s), "im-link-reader");
        reader.setDaemon(true);
        reader.start();
        JsonObject params = new JsonObject();
        // The login skips send(): it must go out ahead of the queued requests, and it gets no
        // timeout.
        params.addProperty("token", token);
        JsonObject login = new JsonObject();
        login.addProperty("path", "/im/login");
        login.add("params", params);
        String id = String.valueOf(ids.incrementAndGet());
        login.addProperty("id", id);
        replies.put(id, new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                // Runs on the reader thread; a reply without "code" throws there, which ends the
                // read loop and drops the link.
                signedIn(gen, reply.get("code").getAsInt() == HttpData.SUCCEED);
            }

            @Override
            public void onError(Exception e) {
                // the reader reports the drop
            }
        });
        synchronized (this) {
            // out may already be null if the link dropped after the socket was installed.
            if (gen == generation && out != null) {
                out.println(login);
            }
        }
    }

    private void signedIn(int gen, boolean accepted) {
        synchronized (this) {
            if (gen != generation) {
                return;
            }
            if (accepted) {
                signedIn = true;
                // Flushed under the lock, so a concurrent send waits and then writes after these,
                // keeping the order.
                for (JsonObject request : queue) {
                    out.println(request);
                }
                queue.clear();
            } else {
                // Bumping the generation makes the reader's drop after this close a no-op, so no
                // onConnectFailed and no reconnect follow a refused token.
                closeLink();
                generation++;
            }
        }
        for (ImClientConnectStatusCallback callback : callbacks) {
            if (accepted) {
                callback.onConnected(true);
            } else {
                callback.onTokenExpired();
            }
        }
    }

    private void read(int gen, Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject message = JsonParser.parseString(line).getAsJsonObject();
                Consumer<JsonObject> push = pushListener;
                if (message.has("push")) {
                    if (push != null) {
                        push.accept(message);
                    }
                    continue;
                }
                // A reply whose id has already timed out or failed finds nothing and is ignored; a
                // line without "id" throws and ends the loop.
                Reply reply = replies.remove(message.get("id").getAsString());
                if (reply != null) {
                    reply.onReply(message);
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.d("IM link read ended: " + e);
        }
        // Reached however the loop ended, so every closed socket reports a drop.
        dropped(gen, s);
    }

    private void dropped(int gen, Socket s) {
        boolean again;
        synchronized (this) {
            // Ignored for a stale generation or when another socket is installed; socket is null
            // when a connect failed before being installed.
            if (gen != generation || (socket != null && socket != s)) {
                return;
            }
            closeLink();
            again = autoReconnect;
        }
        failSent();
        // Called on whichever thread saw the drop: the worker or the reader.
        for (ImClientConnectStatusCallback callback : callbacks) {
            callback.onConnectFailed();
        }
        if (again) {
            // A failing link keeps retrying at this delay for as long as autoReconnect holds.
            worker.schedule(() -> open(gen), RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Callers hold the lock; closing the socket makes the reader's readLine fail, which ends that
     * thread.
     */
    private void closeLink() {
        signedIn = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        socket = null;
        out = null;
    }

    /** Fails the requests that went out on a link that is gone; queued ones wait for the next. */
    private void failSent() {
        // The queued ids are copied under the lock; onError is then called outside it.
        Set<String> queued = new HashSet<>();
        synchronized (this) {
            for (JsonObject request : queue) {
                queued.add(request.get("id").getAsString());
            }
        }
        for (String id : new ArrayList<>(replies.keySet())) {
            // Queued requests are kept for the next link; remove returns null when the timeout or
            // reader took the entry first.
            Reply reply = queued.contains(id) ? null : replies.remove(id);
            if (reply != null) {
                reply.onError(new IOException("the IM link closed"));
            }
        }
    }
}
