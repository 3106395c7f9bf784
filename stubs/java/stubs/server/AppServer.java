/*
 * Stand-in for the app's own servers (none can be had here): the app config, the sections-bar and sections-menu
 * configs, the Your News topics config, the account/topics API and the plain web pages the app links to. It serves
 * on 127.0.0.1:PORT and builds its answers from its data files under stubs/data/A; the account API keeps its users,
 * subscriptions and topics in its own store. The app reaches it through its settings (the config URL resource, and
 * the URLs inside the config it serves).
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class AppServer {

    public static final int PORT = 18301;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    private static HttpServer server;

    private AppServer() {
    }

    /** For tests only: the account API then answers this account's entitlement as a subscriber's. */
    public static void grantSubscription(String email) {
        AccountApi.grantSubscription(email);
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            created.createContext("/config/", AppServer::serveConfig);
            created.createContext("/account/", AccountApi::handle);
            created.createContext("/pages/", AppServer::servePage);
            created.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "AppServer");
                thread.setDaemon(true);
                return thread;
            }));
            created.start();
            server = created;
        } catch (IOException e) {
            throw new IllegalStateException("AppServer can't listen on " + PORT, e);
        }
    }

    /** The data folder: stubs/data/A below the project's root (the working directory of the build). */
    static File dataDir() {
        File dir = new File("stubs/data/A");
        if (!dir.isDirectory()) {
            dir = new File(System.getProperty("stubs.root", "."), "stubs/data/A");
        }
        return dir;
    }

    /** GET /config/<name>.json: the config file of that name. */
    private static void serveConfig(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/config/".length());
        File file = new File(new File(dataDir(), "config"), name);
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            send(exchange, 404, "{\"error\":\"no such config\"}");
            return;
        }
        send(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** GET /pages/<name>: a plain web page with that page's title and text from pages.json. */
    private static void servePage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pages/".length());
        JsonObject pages = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir(), "pages.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject page = pages.has(name) ? pages.getAsJsonObject(name) : null;
        String title = page == null ? "Not found" : page.get("title").getAsString();
        send(exchange, page == null ? 404 : 200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + (page == null ? "" : page.get("text").getAsString()) + "</p></body></html>");
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json", body);
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The fields of a form body or a query string. */
    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
