// Stand-in for the app's server: its file store (upload returns the file's URL, which downloads it).
package stubserver;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class FileStore {
    private FileStore() {
    }

    static void register(StubServer server, HttpServer http) {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        // POST /file/upload?name=N with the file as the body; the reply's data is the file's URL.
        http.createContext("/file/upload", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String name = query != null && query.startsWith("name=") ? query.substring(5) : "file";
            String id = server.store.newId() + "/" + name;
            files.put(id, exchange.getRequestBody().readAllBytes());
            byte[] out = ("{\"code\":200,\"message\":\"ok\",\"data\":\"" + server.httpUrl() + "/file/" + id + "\"}").getBytes();
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        http.createContext("/file/", exchange -> {
            byte[] file = files.get(exchange.getRequestURI().getRawPath().substring("/file/".length()));
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(file);
                }
            }
            exchange.close();
        });
    }
}
