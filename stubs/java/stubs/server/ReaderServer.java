/*
 * Stand-in for the e-edition reader's servers (part C1): the reader's config, each publication's
 * edition list, an edition's pages, the latest edition of a group of publications (POST of their
 * guids), page images and edition thumbnails (plain placeholders, one colour a page), an edition's
 * zip and search over the pages' text. It answers on 127.0.0.1:18731 (the port the reader's string
 * resources name) from stubs/data/C1: config.json ("{{HOST}}" becomes this server's base URL) and
 * publications.json (publications, their editions, each edition's pages with their text).
 *
 * Paths:
 *   /ping                                               "ok" (the connection check)
 *   /reader/config.json                                 the reader's config
 *   /api/publication/{pub}/editions/list[?maxnumber=n]  {"publication", "editions": [...]}, newest first
 *   /api/edition/{edition}/pages                        the edition with its sections and pages
 *   /ep/prod/edition/{edition}/fulls3/platform/{n}      the edition as a template edition (PDF pages)
 *   /latest  (POST ["pub guid", ...])                   {"publications": [{"guid","name","latestEdition"}]}
 *   /pages/{x}/{y}/{page}/page.jpg, /pages/placeholder.jpg, /edition/get_image.aspx?eid=&pnum=
 *                                                       PNG placeholders
 *   /pages/SDKZipsV2/{pub}/{edition}_and.zip            the edition's JSON and page images
 *   /edition/html5/searchjson.aspx?q=&eid=              {"results": [{"pageGuid","pageNumber","text"}]}
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ReaderServer {

    public static final int PORT = 18731;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static HttpServer server;
    private static boolean answering;
    private static final String STARTED = "stubs.ReaderServer.started";

    private ReaderServer() {
    }

    public static synchronized void start() {
        if (server != null || answering) {
            return;
        }
        // Robolectric loads this class once per sandbox: a server started from another sandbox of
        // this JVM is used as it is.
        if (System.getProperty(STARTED) != null && answers()) {
            answering = true;
            return;
        }
        long giveUp = System.currentTimeMillis() + 90_000;
        while (true) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                s.createContext("/", ReaderServer::handle);
                s.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "ReaderServer");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                server = s;
                System.setProperty(STARTED, "true");
                return;
            } catch (IOException e) {
                // another run on this machine holds the port: wait for it to end
                if (System.currentTimeMillis() > giveUp) {
                    throw new IllegalStateException("ReaderServer could not listen on " + PORT, e);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("ReaderServer could not listen on " + PORT, e);
                }
            }
        }
    }

    private static boolean answers() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BASE + "/ping").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return c.getResponseCode() == 200 && "ok".equals(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** The folder the answers are read from: stubs/data/C1 of the checkout. */
    static File dataRoot() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/data/C1");
            if (candidate.isDirectory()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        return new File("stubs/data/C1");
    }

    private static String readData(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dataRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    private static JSONArray publications() throws Exception {
        return new JSONObject(readData("publications.json")).getJSONArray("publications");
    }

    private static JSONObject findPublication(String guid) throws Exception {
        JSONArray pubs = publications();
        for (int i = 0; i < pubs.length(); i++) {
            JSONObject pub = pubs.getJSONObject(i);
            if (pub.getString("guid").equalsIgnoreCase(guid)) return pub;
        }
        return null;
    }

    /** The edition and its publication, or null. */
    private static JSONObject[] findEdition(String guid) throws Exception {
        JSONArray pubs = publications();
        for (int i = 0; i < pubs.length(); i++) {
            JSONObject pub = pubs.getJSONObject(i);
            JSONArray editions = pub.getJSONArray("editions");
            for (int j = 0; j < editions.length(); j++) {
                if (editions.getJSONObject(j).getString("guid").equalsIgnoreCase(guid)) {
                    return new JSONObject[]{editions.getJSONObject(j), pub};
                }
            }
        }
        return null;
    }

    private static boolean pageExists(String guid) throws Exception {
        JSONArray pubs = publications();
        for (int i = 0; i < pubs.length(); i++) {
            JSONArray editions = pubs.getJSONObject(i).getJSONArray("editions");
            for (int j = 0; j < editions.length(); j++) {
                JSONArray pages = editions.getJSONObject(j).getJSONArray("pages");
                for (int k = 0; k < pages.length(); k++) {
                    if (pages.getJSONObject(k).getString("guid").equalsIgnoreCase(guid)) return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] seg = path.replaceAll("^/+", "").split("/");
            if (path.equals("/ping")) {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/reader/config.json")) {
                sendJson(exchange, readData("config.json").replace("{{HOST}}", BASE));
            } else if (seg.length == 5 && seg[0].equals("api") && seg[1].equals("publication") && seg[3].equals("editions") && seg[4].equals("list")) {
                editionList(exchange, seg[2]);
            } else if (seg.length == 4 && seg[0].equals("api") && seg[1].equals("edition") && seg[3].equals("pages")) {
                edition(exchange, seg[2]);
            } else if (seg.length == 7 && seg[0].equals("ep") && seg[2].equals("edition") && seg[4].equals("fulls3")) {
                templateEdition(exchange, seg[3]);
            } else if (path.equals("/latest")) {
                latest(exchange);
            } else if (seg.length == 4 && seg[0].equals("pages") && seg[1].equals("SDKZipsV2")) {
                zip(exchange, seg[3].replace("_and.zip", ""));
            } else if (path.equals("/pages/placeholder.jpg")) {
                send(exchange, 200, "image/png", image(path, 200, 280));
            } else if (seg[0].equals("pages") && seg.length >= 5 && path.endsWith(".jpg") && pageExists(seg[3])) {
                send(exchange, 200, "image/png", image(seg[3], 200, 280));
            } else if (path.equals("/edition/get_image.aspx") && findEdition(query(exchange).getOrDefault("eid", "")) != null) {
                Map<String, String> q = query(exchange);
                String key = q.getOrDefault("pguid", q.getOrDefault("eid", "") + "/" + q.getOrDefault("pnum", "1"));
                send(exchange, 200, "image/png", image(key, 200, 280));
            } else if (path.equals("/edition/html5/searchjson.aspx")) {
                search(exchange);
            } else {
                send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String thumbnail(String editionGuid, int pageNumber) {
        return BASE + "/edition/get_image.aspx?h=280&eid=" + editionGuid + "&pnum=" + pageNumber;
    }

    private static void editionList(HttpExchange exchange, String pubGuid) throws Exception {
        JSONObject pub = findPublication(pubGuid);
        if (pub == null) {
            send(exchange, 404, "text/plain", "no publication".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> q = query(exchange);
        int max = q.containsKey("maxnumber") ? Integer.parseInt(q.get("maxnumber")) : Integer.MAX_VALUE;
        // the month as "MM-yyyy" or a day of it as "dd/MM/yy"
        String[] month = q.getOrDefault("month", "").split("[-/]");
        JSONArray out = new JSONArray();
        JSONArray editions = pub.getJSONArray("editions");
        for (int i = 0; i < editions.length() && out.length() < max; i++) {
            JSONObject e = editions.getJSONObject(i);
            if (month.length > 1 && !e.getString("date").matches("\\d+/" + month[month.length - 2] + "/(20)?" + month[month.length - 1])) continue;
            out.put(new JSONObject()
                    .put("guid", e.getString("guid"))
                    .put("name", e.getString("name"))
                    .put("date", e.getString("date"))
                    .put("lastModified", e.getLong("lastModified"))
                    .put("pageCount", e.getJSONArray("pages").length())
                    .put("thumbnail", thumbnail(e.getString("guid"), 1)));
        }
        sendJson(exchange, new JSONObject()
                .put("publication", new JSONObject().put("guid", pub.getString("guid")).put("name", pub.getString("name")))
                .put("editions", out).toString());
    }

    private static void edition(HttpExchange exchange, String editionGuid) throws Exception {
        JSONObject[] found = findEdition(editionGuid);
        if (found == null) {
            send(exchange, 404, "text/plain", "no edition".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendJson(exchange, editionJson(found[0], found[1]).toString());
    }

    private static JSONObject editionJson(JSONObject e, JSONObject pub) throws Exception {
        JSONArray pages = new JSONArray();
        JSONArray source = e.getJSONArray("pages");
        for (int i = 0; i < source.length(); i++) {
            JSONObject p = source.getJSONObject(i);
            pages.put(new JSONObject()
                    .put("guid", p.getString("guid"))
                    .put("pageNumber", i + 1)
                    .put("name", String.valueOf(i + 1))
                    .put("thumbnail", thumbnail(e.getString("guid"), i + 1)));
        }
        return new JSONObject()
                .put("guid", e.getString("guid"))
                .put("name", e.getString("name"))
                .put("date", e.getString("date"))
                .put("lastModified", e.getLong("lastModified"))
                .put("publicationGuid", pub.getString("guid"))
                .put("publicationName", pub.getString("name"))
                .put("sections", e.optJSONArray("sections") != null ? e.getJSONArray("sections") : new JSONArray())
                .put("pages", pages);
    }

    /** The edition as a template edition: its sections and its pages as PDF pages with their articles. */
    private static void templateEdition(HttpExchange exchange, String editionGuid) throws Exception {
        JSONObject[] found = findEdition(editionGuid);
        if (found == null) {
            send(exchange, 404, "text/plain", "no edition".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject e = found[0];
        JSONArray sections = new JSONArray();
        JSONArray sourceSections = e.optJSONArray("sections");
        if (sourceSections != null) {
            for (int i = 0; i < sourceSections.length(); i++) {
                JSONObject s = sourceSections.getJSONObject(i);
                sections.put(new JSONObject().put("sectionguid", e.getString("guid") + "-" + s.getString("id"))
                        .put("name", s.getString("name")).put("colour", i == 0 ? "198,40,40" : "21,101,192"));
            }
        }
        JSONArray pages = new JSONArray();
        JSONArray source = e.getJSONArray("pages");
        for (int i = 0; i < source.length(); i++) {
            JSONObject p = source.getJSONObject(i);
            String section = "";
            if (sourceSections != null) {
                for (int j = 0; j < sourceSections.length(); j++) {
                    if (Integer.parseInt(sourceSections.getJSONObject(j).getString("target")) <= i + 1) {
                        section = sourceSections.getJSONObject(j).getString("name");
                    }
                }
            }
            pages.put(new JSONObject()
                    .put("pageguid", p.getString("guid"))
                    .put("type", "page_pdf")
                    .put("section", section)
                    .put("pageNumber", i + 1)
                    .put("contenturl", BASE + "/pages-mobile/zip/" + e.getString("guid") + "/pages/" + p.getString("guid") + ".pdf")
                    .put("screenshoturl", thumbnail(e.getString("guid"), i + 1))
                    .put("articles", new JSONArray().put(new JSONObject().put("articleguid", p.getString("guid") + "-a").put("section", section))));
        }
        sendJson(exchange, new JSONObject()
                .put("editionguid", e.getString("guid"))
                .put("publicationguid", found[1].getString("guid"))
                .put("name", e.getString("name"))
                .put("date", e.getString("date"))
                .put("lastModified", e.getLong("lastModified"))
                .put("image", thumbnail(e.getString("guid"), 1))
                .put("sections", sections)
                .put("pages", pages).toString());
    }

    private static void latest(HttpExchange exchange) throws Exception {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        JSONArray guids = body.isEmpty() ? new JSONArray() : new JSONArray(body);
        JSONArray out = new JSONArray();
        for (int i = 0; i < guids.length(); i++) {
            JSONObject pub = findPublication(guids.getString(i));
            if (pub == null) continue;
            JSONObject e = pub.getJSONArray("editions").getJSONObject(0);
            out.put(new JSONObject()
                    .put("guid", pub.getString("guid"))
                    .put("name", pub.getString("name"))
                    .put("latestEdition", new JSONObject()
                            .put("guid", e.getString("guid"))
                            .put("name", e.getString("name"))
                            .put("date", e.getString("date"))
                            .put("timeStamp", e.getLong("lastModified"))));
        }
        sendJson(exchange, new JSONObject().put("publications", out).toString());
    }

    private static void zip(HttpExchange exchange, String editionGuid) throws Exception {
        JSONObject[] found = findEdition(editionGuid);
        if (found == null) {
            send(exchange, 404, "text/plain", "no edition".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("edition.json"));
            zip.write(editionJson(found[0], found[1]).toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            JSONArray pages = found[0].getJSONArray("pages");
            for (int i = 0; i < pages.length(); i++) {
                String guid = pages.getJSONObject(i).getString("guid");
                zip.putNextEntry(new ZipEntry(guid + ".png"));
                zip.write(image(guid, 200, 280));
                zip.closeEntry();
            }
        }
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static void search(HttpExchange exchange) throws Exception {
        Map<String, String> q = query(exchange);
        String word = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        String eid = q.getOrDefault("eid", "");
        JSONArray results = new JSONArray();
        JSONObject[] found = findEdition(eid);
        if (found != null && !word.isEmpty()) {
            JSONArray pages = found[0].getJSONArray("pages");
            for (int i = 0; i < pages.length(); i++) {
                JSONObject p = pages.getJSONObject(i);
                if (p.getString("text").toLowerCase(Locale.ROOT).contains(word)) {
                    results.put(new JSONObject().put("pageGuid", p.getString("guid")).put("pageNumber", i + 1)
                            .put("text", p.getString("text")).put("editionName", found[0].getString("name")));
                }
            }
        }
        sendJson(exchange, new JSONObject().put("results", results).toString());
    }

    /** A plain page: one colour picked from the key, with a darker band at the top. */
    static byte[] image(String key, int width, int height) throws Exception {
        float hue = (key.hashCode() & 0xffff) / 65535f;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.95f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.55f));
        g.fillRect(0, 0, width, height / 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, String json) throws Exception {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
