/*
 * Backend stand-in: the app's backend at AppConfig.baseUrl can't be had here, so this small HTTP
 * server takes its place on this machine. GET /service/app_link/{list}/{appId} answers the list
 * that apps.properties holds under "{list}.{appId}" (404 for an unknown app id); POST
 * /service/Gstore/vendor_register records the form fields app_id and device_token.
 * By hand: java stubs/backend/BackendServer.java [port]   (from the project's root; port 8080)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    public static final String DATA_FILE = "stubs/backend/apps.properties";
    private static final String LISTS = "/service/app_link/";

    /** Each registration's form fields, in the order they came. */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final Properties lists = new Properties();
    private final HttpServer server;

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public BackendServer(int port, String dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            lists.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(LISTS, this::appList);
        server.createContext("/service/Gstore/vendor_register", this::register);
        server.start();
    }

    /** The base URL to give AppConfig.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/service";
    }

    public void stop() {
        server.stop(0);
    }

    private void appList(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(LISTS.length()).replace('/', '.');
        String list = lists.getProperty(key);
        if (list == null) {
            respond(exchange, 404, "{\"error\":\"unknown app id\"}");
        } else {
            respond(exchange, 200, list);
        }
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        if (!"POST".equals(exchange.getRequestMethod())
                || !form.containsKey("app_id") || !form.containsKey("device_token")) {
            respond(exchange, 400, "{\"error\":\"POST app_id and device_token\"}");
            return;
        }
        registrations.add(form);
        System.out.println("Backend stand-in: registered " + form);
        respond(exchange, 200, "{\"success\":1}");
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, DATA_FILE);
        System.out.println("Backend stand-in at " + server.baseUrl());
    }
}
