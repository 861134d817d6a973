package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server and the channels' web pages, on this machine. It serves the feed,
 * the logos and the source pages from stubs/data (with "${server}" replaced by its own address),
 * resolves a posted page to the stream address it names, and records registrations.
 */
public final class ChannelServer {
    private static final Path DATA = Paths.get("stubs", "data");
    private static final Pattern STREAM = Pattern.compile("(https?|rtmp|rtsp)://[^\\s\"'<>]+\\.(m3u8|mp4|flv)");

    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final String base;

    public ChannelServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/feed.xml", ex -> send(ex, 200, text(DATA.resolve("feed.xml"))));
        http.createContext("/page/", ex -> serveFile(ex, true));
        http.createContext("/logo/", ex -> serveFile(ex, false));
        http.createContext("/resolve", ex -> {
            Matcher m = STREAM.matcher(form(ex).getOrDefault("source", ""));
            if (m.find())
                send(ex, 200, m.group().getBytes(StandardCharsets.UTF_8));
            else
                send(ex, 404, new byte[0]);
        });
        http.createContext("/register", ex -> {
            registrations.add(form(ex));
            send(ex, 200, new byte[0]);
        });
        http.start();
    }

    public String base() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    private void serveFile(HttpExchange ex, boolean html) throws IOException {
        Path file = DATA.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(DATA) || !Files.isRegularFile(file))
            send(ex, 404, new byte[0]);
        else
            send(ex, 200, html ? text(file) : Files.readAllBytes(file));
    }

    private byte[] text(Path file) throws IOException {
        return Files.readString(file).replace("${server}", base).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone: java stubserver.ChannelServer [port] */
    public static void main(String[] args) throws IOException {
        ChannelServer server = new ChannelServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Channel server on " + server.base());
    }
}
