/*
 * Stand-in: the older version's servers (part D), on 127.0.0.1:18430 (the port its resource values name), answering
 * from stubs/data/D:
 * - the content service under /ds/v1: sections, profile, a section's layout or its items of the asked types, single
 *   items, followed topics (items whose taxonomy names the topic) and search; every request must be signed as the app signs it
 *   (auth_app_id, auth_date and auth_hash_key = SHA-1 of app secret + date), else 401;
 * - the sign-on service under /ssor: server time, consumer look-up, login, registration (import), forgot password,
 *   update; partner tokens are checked (MD5 of product phrase + date/time);
 * - the subscription service under /dss: rules, offers, a subscriber's subscription, reporting a purchase;
 * - the app's remote configuration /config/android.json, the newsletter service /newsletters (the email arrives
 *   AES-encrypted as the app encrypts it), the video catalog /video, plain web pages /web and pictures /images
 *   (a PNG of one colour made from the picture's name).
 * Accounts registered here live as long as the server.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Starts at most one loopback HttpServer per class loader and routes each path prefix to a
 * handler; most handlers read their JSON files from the D folder under the stubs.data property on
 * every request. The accounts in accounts.json are loaded into a map keyed by lower-cased email
 * only after the server has started, and registrations add to that map; the account helpers are
 * synchronized on the class because the cached thread pool runs exchanges concurrently.
 * Subscriptions granted by tests sit in a map kept in the system properties, so every class loader
 * sees the same one, while newsletter sign-ups live only in this loader's map. If the port is
 * already bound, start returns without loading accounts or setting the video catalog property.
 * Every JSON reply goes through answer, which sets the content type and a response-source header
 * carrying the status.
 */
public final class OlderServer {
    public static final int PORT = 18430;
    private static HttpServer server;
    private static final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** Kept among the system properties: Robolectric loads this class anew in each sandbox, the server runs in one. */
    @SuppressWarnings("unchecked")
    private static final Map<String, String> subscriptions = (Map<String, String>) System.getProperties().computeIfAbsent(
            OlderServer.class.getName() + ".subscriptions", key -> new java.util.concurrent.ConcurrentHashMap<String, String>());
    private static final Map<String, JsonArray> newsletters = new LinkedHashMap<>();

    private OlderServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            created.createContext("/ds/v1/", OlderServer::content);
            created.createContext("/ssor/", OlderServer::signOn);
            created.createContext("/dss/", OlderServer::subscription);
            created.createContext("/config/android.json", exchange -> answer(exchange, 200, read("config.json")));
            created.createContext("/newsletters/", OlderServer::newsletter);
            created.createContext("/video/", OlderServer::video);
            created.createContext("/web/", OlderServer::web);
            created.createContext("/images/", OlderServer::image);
            created.setExecutor(Executors.newCachedThreadPool());
            created.start();
            server = created;
            load();
        } catch (BindException alreadyServing) {
            // another class loader of this process (another Robolectric sandbox) serves the same data on the port
            server = null;
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("video.catalog.url", "http://127.0.0.1:" + PORT + "/video");
    }

    private static File data(String path) {
        return new File(System.getProperty("stubs.data", "stubs/data"), "D/" + path);
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(data(path).toPath()), StandardCharsets.UTF_8);
    }

    private static JsonElement json(String path) throws IOException {
        return JsonParser.parseString(read(path));
    }

    private static synchronized void load() throws IOException {
        for (JsonElement account : json("accounts.json").getAsJsonArray()) {
            JsonObject object = account.getAsJsonObject();
            accounts.put(object.get("email").getAsString().toLowerCase(), object);
        }
    }

    // The content service

    private static void content(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject service = json("service.json").getAsJsonObject();
        String date = query.get("auth_date");
        if (date == null || !service.get("app_id").getAsString().equals(query.get("auth_app_id"))
                || !sha1(service.get("app_secret").getAsString() + date).equals(query.get("auth_hash_key"))) {
            answer(exchange, 401, "{\"error\":\"request not signed\"}");
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring("/ds/v1/".length()).split("/");
        JsonObject items = json("content.json").getAsJsonObject().getAsJsonObject("items");
        switch (path[0]) {
            case "sections":
                answer(exchange, 200, read("sections.json"));
                return;
            case "profile":
                answer(exchange, 200, read("profile.json"));
                return;
            case "following":
                answer(exchange, 200, following(items, query.get("topic_id"), intOf(query.get("count"), 100)));
                return;
            case "search":
                answer(exchange, 200, search(items, query.get("query")));
                return;
            case "content":
                if (path.length > 1 && !path[1].isEmpty()) {
                    JsonElement item = items.get(URLDecoder.decode(path[1], "UTF-8"));
                    answer(exchange, item == null ? 404 : 200, item == null ? "{}" : item.toString());
                } else {
                    answer(exchange, 200, section(items, query));
                }
                return;
            default:
                answer(exchange, 404, "{}");
        }
    }

    private static String section(JsonObject items, Map<String, String> query) throws IOException {
        JsonArray ids = json("content.json").getAsJsonObject().getAsJsonObject("sections").getAsJsonArray(query.get("section_id"));
        if (ids == null) {
            ids = new JsonArray();
        }
        if ("true".equals(query.get("include_layout")) && "minimal".equalsIgnoreCase(query.get("structure"))) {
            JsonObject layout = new JsonObject();
            JsonArray entries = new JsonArray();
            for (JsonElement id : ids) {
                JsonObject item = items.getAsJsonObject(id.getAsString());
                JsonObject entry = new JsonObject();
                entry.addProperty("Id", id.getAsString());
                entry.addProperty("Type", item.get("Type").getAsString());
                entry.addProperty("LastModifiedTime", item.get("DisplayTime").getAsString());
                entries.add(entry);
            }
            layout.add("Layout", entries);
            layout.addProperty("TotalCount", ids.size());
            return layout.toString();
        }
        int index = intOf(query.get("index"), 0);
        int count = intOf(query.get("count"), 0);
        String types = query.get("types") == null ? "" : "," + query.get("types").toLowerCase() + ",";
        JsonArray matching = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject item = items.getAsJsonObject(id.getAsString());
            if (types.isEmpty() || types.contains("," + item.get("Type").getAsString().toLowerCase() + ",")) {
                matching.add(item);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = index; i < matching.size() && (count <= 0 || page.size() < count); i++) {
            page.add(matching.get(i));
        }
        JsonObject list = new JsonObject();
        list.addProperty("TotalCount", matching.size());
        list.add("Items", page);
        return list.toString();
    }

    private static String following(JsonObject items, String topicId, int count) {
        JsonArray layout = new JsonArray();
        JsonArray found = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : items.entrySet()) {
            JsonObject taxonomy = entry.getValue().getAsJsonObject().getAsJsonObject("Taxonomy");
            boolean tagged = false;
            for (Map.Entry<String, JsonElement> type : taxonomy == null ? new JsonObject().entrySet() : taxonomy.entrySet()) {
                for (JsonElement term : type.getValue().getAsJsonArray()) {
                    tagged |= term.getAsJsonObject().get("Id").getAsString().equals(topicId);
                }
            }
            if (tagged && found.size() < count) {
                found.add(entry.getValue());
                JsonObject layoutEntry = new JsonObject();
                layoutEntry.addProperty("Id", entry.getKey());
                layoutEntry.addProperty("Type", entry.getValue().getAsJsonObject().get("Type").getAsString());
                layout.add(layoutEntry);
            }
        }
        JsonObject result = new JsonObject();
        result.add("Layout", layout);
        result.addProperty("TotalCount", found.size());
        result.add("Items", found);
        JsonArray answer = new JsonArray();
        answer.add(result);
        return answer.toString();
    }

    private static String search(JsonObject items, String term) {
        JsonArray found = new JsonArray();
        String needle = term == null ? "" : term.toLowerCase();
        for (Map.Entry<String, JsonElement> entry : items.entrySet()) {
            JsonObject item = entry.getValue().getAsJsonObject();
            if (!needle.isEmpty() && item.get("Title").getAsString().toLowerCase().contains(needle)) {
                found.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("Items", found);
        return result.toString();
    }

    // The sign-on service

    private static void signOn(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/ssor/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = body(exchange);
        String phrase = json("service.json").getAsJsonObject().get("product_phrase").getAsString();
        switch (path) {
            case "servertime": {
                JsonObject time = new JsonObject();
                time.addProperty("serverTime", java.time.Instant.now().toString());
                answer(exchange, 200, time.toString());
                return;
            }
            case "consumer/find": {
                if (!md5(phrase + query.get("dateTime")).equals(query.get("partnerToken"))) {
                    answer(exchange, 401, "{\"returnCode\":401,\"returnMsg\":\"bad partner token\"}");
                    return;
                }
                answer(exchange, 200, findConsumer(query.get("email")));
                return;
            }
            case "consumer/authenticate": {
                Map<String, String> form = query(body);
                if (!md5(phrase + form.get("date_time")).equals(form.get("partner_token"))) {
                    answer(exchange, 401, "{\"isAuthed\":false,\"returnCode\":401,\"returnMsg\":\"bad partner token\"}");
                    return;
                }
                answer(exchange, 200, authenticate(form.get("email"), form.get("password")));
                return;
            }
            case "consumer/import": {
                if (!md5(phrase + query.get("dateTime")).equals(query.get("partnerToken"))) {
                    answer(exchange, 401, "{\"returnCode\":401,\"returnMsg\":\"bad partner token\"}");
                    return;
                }
                answer(exchange, 200, register(JsonParser.parseString(body).getAsJsonObject()));
                return;
            }
            case "consumer/forgotpassword": {
                if (!md5(phrase + query.get("dateTime")).equals(query.get("partnerToken"))) {
                    answer(exchange, 401, "{\"status\":\"bad partner token\"}");
                    return;
                }
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                String email = request.has("email") ? request.get("email").getAsString().toLowerCase() : "";
                answer(exchange, accounts.containsKey(email) ? 200 : 404,
                        accounts.containsKey(email) ? "{\"status\":\"sent\"}" : "{\"status\":\"unknown email\"}");
                return;
            }
            case "consumer/findbyid":
            case "consumer/update": {
                JsonObject account = byEncryptedId(query.getOrDefault("encryptedMasterId", query.get("masterId")));
                JsonObject response = new JsonObject();
                response.addProperty("returnCode", account == null ? 404 : 0);
                response.add("consumer", account == null ? JsonNull.INSTANCE : account.get("consumer"));
                response.add("providers", account == null ? new JsonArray() : account.get("providers"));
                response.add("profileResponse", account == null ? JsonNull.INSTANCE : new JsonObject());
                answer(exchange, 200, response.toString());
                return;
            }
            default:
                answer(exchange, 404, "{}");
        }
    }

    private static synchronized String findConsumer(String email) {
        JsonObject account = email == null ? null : accounts.get(email.toLowerCase());
        JsonObject response = new JsonObject();
        response.add("consumer", account == null ? JsonNull.INSTANCE : account.get("consumer"));
        response.add("providers", account == null ? new JsonArray() : account.get("providers"));
        return response.toString();
    }

    private static synchronized String authenticate(String email, String password) {
        JsonObject account = email == null ? null : accounts.get(email.toLowerCase());
        JsonObject response = new JsonObject();
        boolean authed = account != null && account.get("password").getAsString().equals(password);
        response.addProperty("isAuthed", authed);
        response.addProperty("returnCode", authed ? 0 : 1);
        response.addProperty("returnMsg", authed ? "OK" : "The email or password you entered is incorrect.");
        if (authed) {
            JsonObject consumer = account.getAsJsonObject("consumer");
            response.add("consumer", consumer);
            response.add("masterId", consumer.get("encryptedMasterId"));
            response.add("encryptedMasterId", consumer.get("encryptedMasterId"));
        }
        return response.toString();
    }

    private static synchronized String register(JsonObject request) {
        String email = request.getAsJsonObject("providers").get("email").getAsString();
        JsonObject response = new JsonObject();
        if (accounts.containsKey(email.toLowerCase())) {
            response.addProperty("isAuthed", false);
            response.addProperty("returnCode", 3);
            response.addProperty("returnMsg", "Account exists");
            return response.toString();
        }
        int number = accounts.size() + 1;
        JsonObject consumer = new JsonObject();
        consumer.addProperty("displayName", email.substring(0, Math.max(email.indexOf('@'), 0)));
        consumer.addProperty("preferredEmail", email);
        consumer.addProperty("masterId", "M" + (9000 + number));
        consumer.addProperty("encryptedMasterId", "E" + (9000 + number));
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("password", request.getAsJsonObject("providers").get("password").getAsString());
        account.add("consumer", consumer);
        JsonArray providers = new JsonArray();
        JsonObject provider = new JsonObject();
        provider.addProperty("providerName", "ISO");
        providers.add(provider);
        account.add("providers", providers);
        accounts.put(email.toLowerCase(), account);
        response.addProperty("isAuthed", true);
        response.addProperty("returnCode", 0);
        response.addProperty("returnMsg", "Account created");
        response.add("consumer", consumer);
        response.add("masterId", consumer.get("encryptedMasterId"));
        response.add("encryptedMasterId", consumer.get("encryptedMasterId"));
        response.add("profileResponse", new JsonObject());
        return response.toString();
    }

    private static synchronized JsonObject byEncryptedId(String id) {
        for (JsonObject account : accounts.values()) {
            JsonObject consumer = account.getAsJsonObject("consumer");
            if (consumer.get("encryptedMasterId").getAsString().equals(id) || consumer.get("masterId").getAsString().equals(id)) {
                return account;
            }
        }
        return null;
    }

    // The subscription service

    private static void subscription(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/dss/".length()).split("/");
        switch (path[0]) {
            case "rules":
                answer(exchange, 200, read("rules.json"));
                return;
            case "offers":
                answer(exchange, 200, read("offers.json"));
                return;
            case "subscription":
                if ("POST".equals(exchange.getRequestMethod())) {
                    Map<String, String> form = query(body(exchange));
                    answer(exchange, 200, reportPurchase(form));
                } else if (path.length > 2) {
                    answer(exchange, 200, subscriptionOf(path[2]));
                } else {
                    answer(exchange, 404, "{}");
                }
                return;
            default:
                answer(exchange, 404, "{}");
        }
    }

    /**
     * Records a subscriber's subscription, as the subscription service does once a purchase is paid. No account of the
     * data has one, and the store stand-in completes no purchase: only tests call this.
     */
    public static void grantSubscription(String ssorId, String level, long expirationDate) {
        JsonObject subscription = new JsonObject();
        JsonArray levels = new JsonArray();
        levels.add(level);
        subscription.add("subscriptionLevels", levels);
        subscription.addProperty("expirationDate", expirationDate);
        subscriptions.put(ssorId, subscription.toString());
    }

    private static synchronized String subscriptionOf(String ssorId) {
        String granted = subscriptions.get(ssorId);
        JsonObject subscription;
        if (granted != null) {
            subscription = JsonParser.parseString(granted).getAsJsonObject();
        } else {
            subscription = new JsonObject();
            subscription.add("subscriptionLevels", new JsonArray());
            subscription.addProperty("expirationDate", 0);
        }
        subscription.addProperty("ssorId", ssorId);
        return subscription.toString();
    }

    /** A purchase report records no subscription: the store stand-in never completes a purchase. */
    private static String reportPurchase(Map<String, String> form) {
        JsonObject response = new JsonObject();
        response.addProperty("success", false);
        response.addProperty("message", "No store receipt could be verified for " + form.get("receiptProductId"));
        return response.toString();
    }

    // Newsletters

    private static void newsletter(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/newsletters/".length()).split("/");
        JsonObject service = json("service.json").getAsJsonObject();
        try {
            if ("signup".equals(path[0]) && "POST".equals(exchange.getRequestMethod())) {
                JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
                String email = decrypt(service, request.get("email-address").getAsString());
                JsonObject entry = new JsonObject();
                entry.addProperty("provider_newsletter_id", request.get("source-newsletter-id").getAsString());
                synchronized (OlderServer.class) {
                    newsletters.computeIfAbsent(email.toLowerCase(), k -> new JsonArray()).add(entry);
                }
                answer(exchange, 200, "{\"status\":\"200\",\"data\":\"ok\",\"code\":\"1\"}");
            } else if ("subscriber".equals(path[0]) && path.length > 2) {
                String email = decrypt(service, path[2]).toLowerCase();
                JsonArray list;
                synchronized (OlderServer.class) {
                    list = newsletters.getOrDefault(email, new JsonArray());
                }
                answer(exchange, 200, list.toString());
            } else {
                answer(exchange, 404, "{}");
            }
        } catch (Exception e) {
            answer(exchange, 400, "{\"status\":\"400\",\"data\":\"bad request\",\"code\":\"0\"}");
        }
    }

    private static String decrypt(JsonObject service, String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(service.get("newsletter_passphrase").getAsString().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(service.get("newsletter_iv").getAsString().getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    // Video catalog, web pages, images

    private static void video(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8");
        int ref = path.indexOf("/videos/ref:");
        JsonObject videos = json("videos.json").getAsJsonObject();
        JsonElement video = ref < 0 ? null : videos.get(path.substring(ref + "/videos/ref:".length()));
        answer(exchange, video == null ? 404 : 200, video == null ? "{}" : video.toString());
    }

    private static void web(HttpExchange exchange) throws IOException {
        File page = data("web/" + new File(exchange.getRequestURI().getPath()).getName());
        byte[] bytes = page.isFile() ? Files.readAllBytes(page.toPath()) : "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page.isFile() ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 160x90 PNG of one colour derived from the picture's name. */
    private static void image(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        int hash = name.hashCode();
        byte[] rgb = {(byte) (60 + (hash & 0x7f)), (byte) (60 + ((hash >> 8) & 0x7f)), (byte) (60 + ((hash >> 16) & 0x7f))};
        byte[] png = png(160, 90, rgb);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    private static byte[] png(int width, int height, byte[] rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // Helpers

    private static int intOf(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String sha1(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // what Android's HTTP stack tells the app about a response (the subscription calls read it)
        exchange.getResponseHeaders().set("X-Android-Response-Source", "NETWORK " + status);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
