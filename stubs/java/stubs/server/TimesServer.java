/*
 * Stand-in for the e-edition SDK's servers (part C2): the app config and its cache key, the
 * published and preview edition lists, each edition's file manifest, files, zips and edition JSON,
 * the newsstand's publication groups and search over the editions' text. It answers from the files
 * under stubs/data/C2 on 127.0.0.1:18642 (the port the string resources of the SDK name).
 *
 * Paths are the files' paths under stubs/data/C2, with these rules:
 *   - "{{HOST}}" in a .json or .html file becomes this server's base URL;
 *   - a query string is ignored for files (cache busters and counts);
 *   - <dir>/zip/<name>.zip is made on request from the folder <dir>/zipsrc/<name>;
 *   - /html5/searchjson.aspx?q=<word>&eid=<edition> searches the text of that edition's pages.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class TimesServer {

    public static final int PORT = 18642;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static HttpServer server;

    private TimesServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = bind();
            s.createContext("/", TimesServer::handle);
            s.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "TimesServer");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (java.net.BindException taken) {
            // Another build on this machine kept the port past the wait; its answers come from
            // the same kind of data, so requests go to it.
            System.err.println("TimesServer: port " + PORT + " is served by another process");
        } catch (IOException e) {
            throw new IllegalStateException("TimesServer could not listen on " + PORT, e);
        }
    }

    /**
     * Binds the port, waiting up to 90 s while another build on this machine (its tests) holds it.
     */
    private static HttpServer bind() throws IOException {
        long end = System.currentTimeMillis() + 90_000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException taken) {
                if (System.currentTimeMillis() > end) {
                    throw taken;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw taken;
                }
            }
        }
    }

    /** The folder the answers are read from: stubs/data/C2 of the checkout. */
    static File dataRoot() {
        String configured = System.getProperty("stubs.data.C2");
        if (configured != null) {
            return new File(configured);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/data/C2");
            if (candidate.isDirectory()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        return new File("stubs/data/C2");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.endsWith("/searchjson.aspx")) {
                send(exchange, 200, "application/json", search(query.get("q"), query.get("eid")));
                return;
            }
            File root = dataRoot();
            File file = new File(root, path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getCanonicalPath())) {
                send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!file.isFile() && path.endsWith(".zip")) {
                File source = zipSource(file);
                if (source != null) {
                    send(exchange, 200, "application/zip", zip(source));
                    return;
                }
            }
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            String type = contentType(file.getName());
            if (type.startsWith("application/json") || type.startsWith("text/")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{{HOST}}", BASE).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, type, body);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** <dir>/zip/<name>.zip is built from <dir>/zipsrc/<name>. */
    static File zipSource(File zipFile) {
        File zipDir = zipFile.getParentFile();
        if (zipDir == null || !"zip".equals(zipDir.getName())) {
            return null;
        }
        String name = zipFile.getName().substring(0, zipFile.getName().length() - 4);
        File source = new File(new File(zipDir.getParentFile(), "zipsrc"), name);
        return source.isDirectory() ? source : null;
    }

    static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            addToZip(out, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                addToZip(out, child, name + "/");
            } else {
                out.putNextEntry(new ZipEntry(name));
                byte[] data = Files.readAllBytes(child.toPath());
                if (contentType(child.getName()).startsWith("text/") || child.getName().endsWith(".json")) {
                    data = new String(data, StandardCharsets.UTF_8).replace("{{HOST}}", BASE).getBytes(StandardCharsets.UTF_8);
                }
                out.write(data);
                out.closeEntry();
            }
        }
    }

    /**
     * Finds the word in the text of an edition's pages (content/<edition>/search/*.txt, one file a
     * page, named by page number) and answers with one result a page that holds it: the page
     * number, the edition guid and the sentence around the first match, the word in bold.
     */
    static byte[] search(String word, String editionGuid) {
        StringBuilder json = new StringBuilder("{\"results\":[");
        if (word != null && !word.trim().isEmpty()) {
            String needle = word.trim().toLowerCase(Locale.ROOT);
            List<File> editions = new ArrayList<>();
            File content = new File(dataRoot(), "content");
            File[] all = content.listFiles();
            if (all != null) {
                for (File edition : all) {
                    if (editionGuid == null || editionGuid.isEmpty() || edition.getName().equals(editionGuid)) {
                        editions.add(edition);
                    }
                }
            }
            boolean first = true;
            for (File edition : editions) {
                File[] pages = new File(edition, "search").listFiles((dir, name) -> name.endsWith(".txt"));
                if (pages == null) {
                    continue;
                }
                Arrays.sort(pages, (a, b) -> Integer.compare(pageNumber(a), pageNumber(b)));
                for (File page : pages) {
                    String text;
                    try {
                        text = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        continue;
                    }
                    int at = text.toLowerCase(Locale.ROOT).indexOf(needle);
                    if (at < 0) {
                        continue;
                    }
                    String snippet = sentence(text, at, needle.length());
                    if (!first) {
                        json.append(',');
                    }
                    first = false;
                    json.append("{\"editionGuid\":\"").append(escape(edition.getName()))
                            .append("\",\"pageNumber\":").append(pageNumber(page))
                            .append(",\"text\":\"").append(escape(snippet)).append("\"}");
                }
            }
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static int pageNumber(File page) {
        Matcher m = Pattern.compile("(\\d+)").matcher(page.getName());
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static String sentence(String text, int at, int length) {
        int start = Math.max(text.lastIndexOf('.', at) + 1, 0);
        int end = text.indexOf('.', at + length);
        end = end < 0 ? text.length() : end + 1;
        String before = text.substring(start, at).trim();
        String match = text.substring(at, at + length);
        String after = text.substring(at + length, end);
        return (before.isEmpty() ? "" : before + " ") + "<b>" + match + "</b>" + after;
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': break;
                case '\t': b.append(' '); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".css")) return "text/css; charset=utf-8";
        if (n.endsWith(".js")) return "text/javascript; charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
