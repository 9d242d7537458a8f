// Stand-in for two HTTPS servers that can't be had here: the Play Store details page that
// LLActivity.LLActivityIsNeedToUpdate reads, and a game server that HttpTask talks to. It is one
// com.sun.net.httpserver.HttpsServer on 127.0.0.1:443 (the hosts file in surefire's argLine sends
// play.google.com here), with the key that the build makes (system property standin.keystore),
// trusted through the default HttpsURLConnection socket factory. The jar leaves it out.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class HttpsStandIn {
    public static final String GAME_SERVER_URL = "https://localhost";
    private static final String STORE_PATH = "/store/apps/details";
    private static final String ECHO_PATH = "/echo";
    private static final Map<String, String> appVersions = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private HttpsStandIn() {
    }

    // The version that the store's details page of this package shows.
    public static void setAppVersion(String packageName, String version) {
        appVersions.put(packageName, version);
    }

    // The ETag of a path with its query: the same request gets the same tag.
    public static String etag(String pathAndQuery) {
        return '"' + Integer.toHexString(pathAndQuery.hashCode()) + '"';
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", HttpsStandIn::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String etag = etag(uri.toString());
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            reply(exchange, 304, null);
        } else if (STORE_PATH.equals(uri.getPath())) {
            String id = queryValue(uri.getRawQuery(), "id");
            String version = (id != null) ? appVersions.get(id) : null;
            if (version == null) {
                reply(exchange, 404, "No app with id " + id);
            } else {
                // The version stands where the details page shows it: the second span of the
                // fourth info row, in a div and a span of their own.
                reply(exchange, 200, "<html><body><div><div class=\"hAyfc\"></div><div class=\"hAyfc\"></div>"
                        + "<div class=\"hAyfc\"></div><div class=\"hAyfc\"><div>Current Version</div>"
                        + "<span><div><span>" + version + "</span></div></span></div></div></body></html>");
            }
        } else if (ECHO_PATH.equals(uri.getPath())) {
            StringBuilder echo = new StringBuilder(exchange.getRequestMethod()).append(' ').append(uri.getPath());
            echo.append("\nquery: ").append(uri.getRawQuery());
            new TreeMap<>(exchange.getRequestHeaders()).forEach((name, values) ->
                    echo.append('\n').append(name.toLowerCase()).append(": ").append(String.join(",", values)));
            echo.append("\nbody: ").append(body).append('\n');
            exchange.getResponseHeaders().set("ETag", etag);
            reply(exchange, 200, echo.toString());
        } else {
            reply(exchange, 404, "No such path: " + uri.getPath());
        }
    }

    private static String queryValue(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = (text != null) ? text.getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.sendResponseHeaders(code, (text != null) ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
