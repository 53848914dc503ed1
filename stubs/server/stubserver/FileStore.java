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
            // as a file server answers: a content type (downloaders such as Aria drop a 200 without
            // one) and the part a "Range: bytes=FROM-[TO]" header asks for, as a 206
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (file != null && range != null && range.matches("bytes=\\d+-\\d*")) {
                String[] ends = range.substring(6).split("-", -1);
                int from = Integer.parseInt(ends[0]);
                int to = ends[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(ends[1]), file.length - 1);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
                file = java.util.Arrays.copyOfRange(file, from, Math.max(from, to + 1));
                exchange.sendResponseHeaders(206, file.length == 0 ? -1 : file.length);
            } else {
                exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            }
            if (file != null && file.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(file);
                }
            }
            exchange.close();
        });
    }
}
