// Stand-in for the app's server: its file store (upload returns the file's URL, which downloads it).
package stubserver;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FileStore {
    /** The app's installer, in the store from the start: the seeded version's downloadUrl. */
    static final String APP = "app/chat.apk";

    private FileStore() {
    }

    static void register(StubServer server, HttpServer http) {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        files.put(APP, "the app's installer".getBytes(StandardCharsets.UTF_8));
        String downloads = serveDownloads(files);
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
        // GET /file/<id> is sent on to the download port (serveDownloads), which answers as a file server does.
        http.createContext("/file/", exchange -> {
            exchange.getResponseHeaders().set("Location", downloads + exchange.getRequestURI().getRawPath());
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
    }

    /**
     * Serves GET /file/<id> on a port of its own, plain HTTP/1.1 over a socket, and returns its base
     * URL: downloaders such as Aria read "Content-Length" and "Content-Range" by their exact names,
     * which the HTTP port's server writes as "Content-length". The file goes with its content type
     * (Aria drops a 200 without one); "Range: bytes=FROM-[TO]" gives that part (206, with its Content-Range).
     */
    static String serveDownloads(Map<String, byte[]> files) {
        try {
            ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        new Thread(() -> serveDownload(files, client), "stub-file-download").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "stub-file-accept");
            accept.setDaemon(true);
            accept.start();
            return "http://127.0.0.1:" + socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void serveDownload(Map<String, byte[]> files, Socket client) {
        try (client; OutputStream out = client.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            long from = 0;
            long to = Long.MAX_VALUE;
            boolean partial = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                Matcher range = Pattern.compile("(?i)range:\\s*bytes=(\\d+)-(\\d*)").matcher(line);
                if (range.matches()) {
                    from = Long.parseLong(range.group(1));
                    to = range.group(2).isEmpty() ? to : Long.parseLong(range.group(2));
                    partial = true;
                }
            }
            String id = request.length > 1 && request[1].startsWith("/file/") ? request[1].substring("/file/".length()) : "";
            byte[] file = files.get(id);
            to = file == null ? 0 : Math.min(to, file.length - 1);
            if (file == null || from > file.length) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(id);
            StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                    .append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n")
                    .append("Content-Length: ").append(to + 1 - from).append("\r\n")
                    .append("Accept-Ranges: bytes\r\nConnection: close\r\n");
            if (partial) {
                head.append("Content-Range: bytes ").append(from).append("-").append(to).append("/").append(file.length).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(request[0])) {
                out.write(file, (int) from, (int) (to + 1 - from));
            }
        } catch (IOException e) {
            // the client went away
        }
    }
}
