package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's three servers (the config CDN, the gateway and GeoEdge), bound to
 * 127.0.0.1 over TLS with the certificate in standin.p12. GET serves the files of a folder, and a
 * config id it doesn't hold (".../config.json" missing) gets 403. Every other request is kept and
 * answered with the file at its path, or "{}". A run reads back what it received, and may set the
 * status a path answers with.
 */
public class Backend {

    /** A request the backend received. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    private final File root;
    private final List<Request> received = new ArrayList<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private HttpsServer server;

    public Backend(File root) {
        this.root = root;
    }

    /** Starts on a free port and returns "127.0.0.1:port". */
    public String start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Backend.class.getResourceAsStream("/standin.p12")) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Makes a path answer with the given status. */
    public void setStatus(String path, int status) {
        statuses.put(path, status);
    }

    /** What was received at a path, oldest first. */
    public synchronized List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        for (Request request : received) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            received.add(new Request(method, path, body));
        }
        File file = new File(root, path);
        int status = 200;
        byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
        if (file.isFile()) {
            answer = Files.readAllBytes(file.toPath());
        } else if ("GET".equals(method)) {
            status = path.endsWith("/config.json") ? 403 : 404;
        }
        status = statuses.getOrDefault(path, status);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
