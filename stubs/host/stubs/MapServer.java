// A stand-in for the map-list / map-file server www.download-host.example, so the project's
// download code runs here. Reached through Java's proxy settings
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves a folder on 127.0.0.1:
 * GET /mcf/mcf_list.jsp?citycode=N gives "SUCC\n<count>\n<total bytes>\n" and one
 * "<url>|<bytes>\n" per .mcf file in folder/N/ (by name), or "FAIL\n" when there is none;
 * GET /mcf/N/<file> gives the file, 404 when missing. Every response has a Content-Length.
 */
public class MapServer {

    public static final String HOST = "www.download-host.example";

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor;

    /** Starts serving at once; port 0 takes any free port. */
    public MapServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "MapServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod()) || path == null) {
                send(ex, 405, "text/plain", "Method Not Allowed\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/mcf/mcf_list.jsp")) {
                send(ex, 200, "text/plain", list(query(ex.getRequestURI().getRawQuery(), "citycode")));
            } else {
                File file = mapFile(path);
                if (file == null) {
                    send(ex, 404, "text/plain", "Not Found\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            }
        } finally {
            ex.close();
        }
    }

    private byte[] list(String city) {
        List<File> files = mcfFiles(city);
        if (files.isEmpty()) {
            return "FAIL\n".getBytes(StandardCharsets.UTF_8);
        }
        long total = 0;
        StringBuilder lines = new StringBuilder();
        for (File f : files) {
            total += f.length();
            lines.append("http://").append(HOST).append("/mcf/").append(city).append('/')
                    .append(f.getName()).append('|').append(f.length()).append('\n');
        }
        String body = "SUCC\n" + files.size() + "\n" + total + "\n" + lines;
        return body.getBytes(StandardCharsets.UTF_8);
    }

    private List<File> mcfFiles(String city) {
        List<File> result = new ArrayList<File>();
        if (!isName(city)) {
            return result;
        }
        File[] all = new File(folder, city).listFiles();
        if (all != null) {
            for (File f : all) {
                if (f.isFile() && f.getName().endsWith(".mcf")) {
                    result.add(f);
                }
            }
        }
        Collections.sort(result, (a, b) -> a.getName().compareTo(b.getName()));
        return result;
    }

    /** The file for /mcf/N/<file>, or null. */
    private File mapFile(String path) {
        String[] parts = path.split("/", -1);
        if (parts.length != 4 || !parts[0].isEmpty() || !parts[1].equals("mcf")
                || !isName(parts[2]) || !isName(parts[3])) {
            return null;
        }
        File f = new File(new File(folder, parts[2]), parts[3]);
        return f.isFile() ? f : null;
    }

    /** A plain file name: no path parts. */
    private static boolean isName(String s) {
        return s != null && !s.isEmpty() && !s.equals(".") && !s.equals("..")
                && s.indexOf('/') < 0 && s.indexOf('\\') < 0 && s.indexOf('\0') < 0;
    }

    private static String query(String rawQuery, String key) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 sends "Content-length: 0" with no body; 0 would mean chunked.
        ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Args: folder [port] (default 8080). Prints the port and runs until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: MapServer <folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        MapServer server = new MapServer(new File(args[0]), port);
        System.out.println(server.port());
        System.out.flush();
        Thread.currentThread().join();
    }
}
