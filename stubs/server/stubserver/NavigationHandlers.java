// Stand-in for the app's server: navigation (the nodes each DNS type finds, the IM server list, the caller's region).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class NavigationHandlers {
    /** The app's DNS types; each finds the navigation nodes at its own path, /nav/TYPE. */
    static final String[] DNS_TYPES = {"dns_ali_4a", "dns_ali_txt", "dns_tenc_4a", "dns_cf_txt", "dns_cf_4a", "default"};

    private NavigationHandlers() {
    }

    static void register(StubServer server, HttpServer http) {
        for (String type : DNS_TYPES) {
            // one navigation node: this server's list address
            server.handlers.put("/nav/" + type, call -> List.of(Map.of("url", server.httpUrl() + "/nav/servers")));
        }
        server.handlers.put("/nav/servers", call -> serverList(server, call));
        // the caller's address and its country from the table "geo" (address -> country code), "" when not there
        http.createContext("/nav/region", exchange -> {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            JsonObject data = new JsonObject();
            data.addProperty("ip", ip);
            synchronized (server.store) {
                JsonElement country = server.store.table("geo").get(ip);
                data.addProperty("country", country == null ? "" : country.getAsString());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", StubServer.OK);
            reply.addProperty("message", "ok");
            reply.add("data", data);
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    /** This server's IM and HTTP ports as the app's server list. */
    private static JsonObject serverList(StubServer server, StubServer.Call call) {
        String appId = call.str("appId");
        if (appId == null || appId.isEmpty()) {
            throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "appId missing");
        }
        JsonObject list = new JsonObject();
        list.add("imServers", endpoint(server.imPort()));
        list.add("httpEndpoints", endpoint(server.httpPort()));
        // where logs and reports would be uploaded: this server
        JsonObject config = new JsonObject();
        config.add("loganUrls", server.gson.toJsonTree(List.of(server.httpUrl() + "/logan")));
        config.add("sentryUrls", server.gson.toJsonTree(List.of(server.httpUrl() + "/sentry")));
        JsonObject meta = new JsonObject();
        meta.add("config", config);
        list.add("navigationMeta", meta);
        return list;
    }

    private static JsonArray endpoint(int port) {
        JsonObject endpoint = new JsonObject();
        endpoint.addProperty("ip", InetAddress.getLoopbackAddress().getHostAddress());
        endpoint.addProperty("port", port);
        endpoint.addProperty("active", true);
        JsonArray list = new JsonArray();
        list.add(endpoint);
        return list;
    }
}
