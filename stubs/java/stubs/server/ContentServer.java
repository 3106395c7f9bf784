/*
 * Stand-in: the content server of the app (part B), on 127.0.0.1 at port 18302. It builds its answers from
 * stubs/data/B (sections.json, stories.json) at each request:
 *   GET /fronts/<section path>   the section's page-builder JSON (lead story, the section's stories, a story list of
 *                                the other sections, trending stories, a breaking-news bar where the section has
 *                                one); 404 for a section it doesn't have
 *   GET /fronts/app/stories/<topic ids, comma-separated>
 *                                Your News: the stories of the sections that the chosen topics of the Your News
 *                                topics config (stubs/data/A/config/your_news_topics.json) name by path, as a front
 *   GET /images/<name>.png       a plain PNG in the colour of the story or photo named (?w=&h= its size)
 *   GET /web/<story id>          the web page of a story
 *   GET /article?url=<story url> (or ?slug=<story id>, or /fusion/<section>/<story id>)
 *                                the story as the article JSON the reader parses: kicker, title, byline, date,
 *                                image, paragraphs, pull quote; a gallery story as a gallery; a live-blog story
 *                                carries its entries, one more at each poll; a web-only story answers 415 with the
 *                                URL of its web page, and so does a plain page of AppServer (/pages/<name>)
 *   GET /search?q=&per_page=&page=[&website_id=]
 *                                the stories whose kicker, headline, blurb or body hold every word of q (any case),
 *                                newest first, one page of them: {metadata {total_hits, per_page, page}, data [story
 *                                {type, display_date, headlines, description, credits, promo_items, canonical_url
 *                                (the path /<section>/<id>), websites {<website_id>: {website_url}}}]}
 *   GET /vimeo/<video id>/config the player configuration of a video of videos.json: its files, h264 (hd, sd, mobile
 *                                by height) and progressive profiles, at /videos/<id>-<height>.mp4; 404 for another id
 * The app reaches it through the section URL of its config (http://127.0.0.1:18302/fronts/).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class ContentServer {

    public static final int PORT = 18302;

    private static HttpServer server;

    private ContentServer() {
    }

    public static synchronized void start() {
        if (server != null || bind()) {
            return;
        }
        // The port is held, by another class loader of this JVM (a test sandbox) or by another run on this
        // machine: that one serves meanwhile, and this one takes the port over as soon as it is given up.
        Thread watcher = new Thread(() -> {
            while (!bind()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "content-server-watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Opens the server on the port; false when the port is held. */
    private static synchronized boolean bind() {
        if (server != null) {
            return true;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            return false;
        }
        server.createContext("/fronts/", ContentServer::front);
        server.createContext("/images/", ContentServer::image);
        server.createContext("/web/", ContentServer::web);
        server.createContext("/article", ContentServer::article);
        server.createContext("/fusion/", ContentServer::article);
        server.createContext("/search", ContentServer::search);
        server.createContext("/vimeo/", ContentServer::vimeo);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return true;
    }

    /** The server's base URL, e.g. for a section URL: base() + "/fronts/". */
    public static String base() {
        return "http://127.0.0.1:" + PORT;
    }

    // ---- data

    static File data(String name) {
        File dir = new File(System.getProperty("stubs.data", "stubs/data"), "B");
        if (!dir.isDirectory()) {
            dir = new File(new File(System.getProperty("stubs.root", "."), "stubs/data"), "B");
        }
        return new File(dir, name);
    }

    static JsonObject read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    static JsonArray stories() throws IOException {
        return read("stories.json").getAsJsonArray("stories");
    }

    static JsonObject story(String id) throws IOException {
        for (JsonElement e : stories()) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject section(String path) throws IOException {
        for (JsonElement e : read("sections.json").getAsJsonArray("sections")) {
            if (path.equals(e.getAsJsonObject().get("path").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The canonical URL of a story, the identifier the app asks articles by. */
    static String articleUrl(JsonObject story) {
        return base() + "/" + str(story, "section") + "/" + str(story, "id");
    }

    /** The story a request names: ?slug=<id>, ?url=<story URL>, or the path /fusion/<section>/<id>. */
    static JsonObject storyOf(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String id = query.get("slug");
        if (id == null) {
            String url = query.get("url");
            String path = url != null ? url : exchange.getRequestURI().getPath();
            path = path.replaceAll("[?#].*$", "").replaceAll("/+$", "");
            id = path.substring(path.lastIndexOf('/') + 1);
        }
        return id == null || id.isEmpty() ? null : story(id);
    }

    static String imageUrl(String name, int width, int height) {
        return base() + "/images/" + name + ".png?w=" + width + "&h=" + height;
    }

    // ---- fronts

    private static void front(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/fronts/".length());
        path = path.replaceAll("^/+|/+$", "");
        JsonObject section = path.startsWith("app/stories/") ? yourNews(path.substring("app/stories/".length())) : section(path);
        if (section == null) {
            answer(exchange, 404, "application/json", "{\"error\":\"no section " + path + "\"}");
            return;
        }
        answer(exchange, 200, "application/json", page(section).toString());
    }

    /** Your News as a section: the sections that the chosen topics (ids, comma-separated) name by path. */
    static JsonObject yourNews(String ids) throws IOException {
        JsonArray sections = new JsonArray();
        java.util.List<String> chosen = Arrays.asList(URLDecoder.decode(ids, "UTF-8").split(","));
        JsonArray topics = JsonParser.parseString(new String(Files.readAllBytes(new File(AppServer.dataDir(),
                "config/your_news_topics.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("children");
        for (int i = 0; i < topics.size(); i++) {
            JsonObject topic = topics.get(i).getAsJsonObject();
            topics.addAll(topic.getAsJsonArray("children"));
            if (chosen.contains(str(topic, "_id"))) {
                for (JsonElement path : topic.getAsJsonArray("path")) {
                    sections.add(path.getAsString().replaceAll("^/+|/+$", ""));
                }
            }
        }
        JsonObject section = new JsonObject();
        section.addProperty("path", "app/stories");
        section.addProperty("title", "Your News");
        section.add("sections", sections);
        return section;
    }

    static JsonObject page(JsonObject section) throws IOException {
        String path = str(section, "path");
        // Your News: the stories of its sections, no others
        JsonArray chosen = section.getAsJsonArray("sections");
        JsonArray own = new JsonArray();
        JsonArray others = new JsonArray();
        String lastModified = "";
        for (JsonElement e : stories()) {
            JsonObject s = e.getAsJsonObject();
            if (chosen == null ? path.equals(str(s, "section")) : chosen.contains(s.get("section"))) {
                own.add(s);
                if (str(s, "published").compareTo(lastModified) > 0) {
                    lastModified = str(s, "published");
                }
            } else if (chosen == null) {
                others.add(s);
            }
        }
        String leadId = str(section, "lead");
        JsonArray main = new JsonArray();
        for (JsonElement e : own) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "id").equals(leadId)) {
                main.add(storyFeature(s, true));
            }
        }
        for (JsonElement e : own) {
            JsonObject s = e.getAsJsonObject();
            if (!str(s, "id").equals(leadId) && !str(s, "id").equals(str(section, "breaking"))) {
                main.add(storyFeature(s, false));
            }
        }
        if (others.size() > 0) {
            JsonObject list = new JsonObject();
            list.addProperty("item_type", "section/story-list");
            list.addProperty("feature_name", "story-list");
            list.addProperty("text_alignment", "left");
            list.add("widths", widths(12, 12));
            JsonObject label = new JsonObject();
            label.addProperty("text", str(section, "list_title"));
            list.add("label", label);
            JsonArray items = new JsonArray();
            for (JsonElement e : others) {
                items.add(featureItem(e.getAsJsonObject(), false));
            }
            list.add("items", items);
            main.add(list);
        }

        JsonArray top = new JsonArray();
        if (str(section, "breaking") != null) {
            JsonObject story = story(str(section, "breaking"));
            JsonObject bar = new JsonObject();
            bar.addProperty("item_type", "page/breaking-news-bar");
            bar.addProperty("feature_name", "breaking-news");
            JsonObject label = new JsonObject();
            label.addProperty("text", "Breaking:");
            bar.add("label", label);
            JsonArray items = new JsonArray();
            JsonObject item = new JsonObject();
            item.add("link", link(story));
            item.add("headline", headline(story, "small"));
            items.add(item);
            bar.add("items", items);
            top.add(bar);
        }

        JsonObject regions = new JsonObject();
        regions.add("top-content", region(top));
        regions.add("main-content", region(main));
        regions.add("right-rail", region(new JsonArray()));
        regions.add("bottom-content", region(new JsonArray()));

        JsonObject tracking = new JsonObject();
        tracking.addProperty("page_name", "section:" + path);
        tracking.addProperty("hierarchy", path);

        JsonObject page = new JsonObject();
        page.addProperty("name", str(section, "title"));
        page.addProperty("layout", "default");
        page.addProperty("last_modified", lastModified);
        page.add("tracking", tracking);
        page.add("regions", regions);
        if (str(section, "trending_title") != null) {
            JsonObject trending = new JsonObject();
            trending.addProperty("title", str(section, "trending_title"));
            JsonArray items = new JsonArray();
            for (JsonElement e : others) {
                JsonObject item = new JsonObject();
                item.addProperty("text", str(e.getAsJsonObject(), "headline"));
                item.addProperty("url", articleUrl(e.getAsJsonObject()));
                items.add(item);
            }
            trending.add("items", items);
            page.add("trending_stories", trending);
        }
        page.addProperty("checksum", Integer.toHexString((regions.toString() + lastModified).hashCode()));
        return page;
    }

    private static JsonObject region(JsonArray items) {
        JsonObject region = new JsonObject();
        region.add("items", items);
        return region;
    }

    private static JsonObject widths(int phone, int tablet) {
        JsonObject widths = new JsonObject();
        widths.addProperty("x-small", phone);
        widths.addProperty("small", phone);
        widths.addProperty("medium", tablet);
        widths.addProperty("large", tablet);
        widths.addProperty("x-large", tablet);
        return widths;
    }

    private static JsonObject storyFeature(JsonObject story, boolean lead) {
        JsonObject feature = new JsonObject();
        feature.addProperty("item_type", "homepage/story");
        feature.addProperty("feature_name", lead ? "lead-story" : "story");
        feature.addProperty("text_alignment", "left");
        feature.addProperty("border_bottom_style", "hairline");
        feature.add("widths", widths(12, lead ? 12 : 6));
        JsonArray items = new JsonArray();
        items.add(featureItem(story, true));
        feature.add("items", items);
        return feature;
    }

    private static JsonObject link(JsonObject story) {
        JsonObject link = new JsonObject();
        link.addProperty("url", articleUrl(story));
        link.addProperty("type", "gallery".equals(str(story, "type")) ? "gallery" : "article");
        link.addProperty("last_modified", str(story, "published"));
        return link;
    }

    private static JsonObject headline(JsonObject story, String size) {
        JsonObject headline = new JsonObject();
        headline.addProperty("text", str(story, "headline"));
        headline.addProperty("size", size);
        headline.addProperty("font_style", "bold");
        return headline;
    }

    private static JsonObject featureItem(JsonObject story, boolean withArt) {
        JsonObject item = new JsonObject();
        item.add("link", link(story));
        String size = str(story, "size") == null ? "small" : str(story, "size");
        item.add("headline", headline(story, withArt ? size : "xx-small"));
        if (withArt) {
            JsonObject media = new JsonObject();
            boolean large = "large".equals(size);
            media.addProperty("url", imageUrl(str(story, "id"), large ? 1200 : 600, large ? 800 : 400));
            media.addProperty("art_position", str(story, "art"));
            media.addProperty("art_width", large ? "8" : "4");
            media.addProperty("aspect_ratio", 1.5f);
            item.add("media", media);
            item.addProperty("blurb", str(story, "blurb"));
        }
        JsonObject signature = new JsonObject();
        signature.addProperty("by_line", str(story, "byline"));
        signature.addProperty("timestamp", str(story, "published"));
        item.add("signature", signature);
        item.addProperty("kicker_label_text", str(story, "kicker"));
        item.addProperty("display_date", str(story, "published"));
        item.addProperty("top_story", false);
        return item;
    }

    // ---- articles

    private static final Map<String, Integer> POLLS = new HashMap<>();

    private static void article(HttpExchange exchange) throws IOException {
        JsonObject story = storyOf(exchange);
        String url = query(exchange.getRequestURI().getRawQuery()).get("url");
        if (story == null && url != null && url.startsWith(AppServer.BASE + "pages/")) {
            // a plain page of the app's server, no story: web-only, as a web-only story is
            JsonObject web = new JsonObject();
            web.addProperty("contentUrl", url);
            answer(exchange, 415, "application/json", web.toString());
            return;
        }
        if (story == null) {
            answer(exchange, 404, "application/json", "{\"error\":\"no such story\"}");
            return;
        }
        if ("web".equals(str(story, "type"))) {
            JsonObject web = new JsonObject();
            web.addProperty("contentUrl", base() + "/web/" + str(story, "id"));
            answer(exchange, 415, "application/json", web.toString());
            return;
        }
        int polls;
        synchronized (POLLS) {
            polls = POLLS.merge(str(story, "id"), 1, Integer::sum);
        }
        answer(exchange, 200, "application/json", article(story, polls).toString());
    }

    /** The article JSON of the story; a live blog shows one entry more at each poll (all at most). */
    static JsonObject article(JsonObject story, int polls) {
        String id = str(story, "id");
        boolean gallery = "gallery".equals(str(story, "type"));
        JsonObject article = new JsonObject();
        article.addProperty("type", gallery ? "gallery" : "article");
        article.addProperty("id", id);
        article.addProperty("title", str(story, "headline"));
        article.addProperty("contenturl", articleUrl(story));
        article.addProperty("shareurl", articleUrl(story));
        article.addProperty("slug", id);
        article.addProperty("sourcesection", str(story, "section"));
        article.addProperty("adkey", str(story, "section"));
        article.addProperty("lmt", str(story, "published"));
        article.addProperty("published", str(story, "published"));
        article.addProperty("accessLevel", "paywall_free");
        // the tracking data (omniture) that the reader reports a saved, shared or shown story with
        JsonObject omniture = new JsonObject();
        omniture.addProperty("contentId", id);
        omniture.addProperty("contentURL", articleUrl(story));
        omniture.addProperty("channel", str(story, "section"));
        omniture.addProperty("directory", "/" + str(story, "section") + "/");
        omniture.addProperty("contentAuthor", str(story, "byline").replaceFirst("^By ", ""));
        omniture.addProperty("searchKeywords", str(story, "kicker"));
        article.add("omniture", omniture);
        JsonArray authors = new JsonArray();
        JsonObject author = new JsonObject();
        author.addProperty("name", str(story, "byline").replaceFirst("^By ", ""));
        authors.add(author);
        article.add("authors", authors);
        if (gallery) {
            article.addProperty("blurb", str(story, "blurb"));
            JsonArray images = new JsonArray();
            JsonArray photos = story.getAsJsonArray("photos");
            for (int i = 0; i < photos.size(); i++) {
                JsonObject photo = photos.get(i).getAsJsonObject();
                JsonObject image = new JsonObject();
                image.addProperty("imageURL", imageUrl(id + "-" + (i + 1), 1200, 800));
                image.addProperty("imageWidth", 1200);
                image.addProperty("imageHeight", 800);
                image.addProperty("blurb", str(photo, "caption"));
                image.addProperty("fullcaption", str(photo, "caption"));
                image.addProperty("photographercredit", str(photo, "credit"));
                images.add(image);
            }
            article.add("images", images);
            return article;
        }
        JsonArray items = new JsonArray();
        items.add(textItem("kicker", str(story, "kicker")));
        items.add(textItem("title", str(story, "headline")));
        items.add(textItem("byline", str(story, "byline")));
        JsonObject date = new JsonObject();
        date.addProperty("type", "date");
        date.addProperty("content", epoch(str(story, "published")));
        date.addProperty("mime", "text/plain");
        items.add(date);
        JsonObject image = new JsonObject();
        image.addProperty("type", "image");
        image.addProperty("imageURL", imageUrl(id, 1200, 800));
        image.addProperty("imageWidth", 1200);
        image.addProperty("imageHeight", 800);
        image.addProperty("blurb", str(story, "blurb"));
        image.addProperty("fullcaption", str(story, "blurb"));
        image.addProperty("photographercredit", "Staff photo");
        items.add(image);
        if (story.has("body")) {
            for (JsonElement paragraph : story.getAsJsonArray("body")) {
                JsonObject text = textItem("sanitized_html", "<p>" + paragraph.getAsString() + "</p>");
                text.addProperty("mime", "text/html");
                text.addProperty("subtype", "paragraph");
                items.add(text);
            }
        }
        if (story.has("quote")) {
            JsonObject quote = textItem("pull_quote", str(story, "quote"));
            quote.addProperty("attribution", str(story, "quote_by"));
            items.add(quote);
        }
        if (story.has("entries")) {
            JsonArray all = story.getAsJsonArray("entries");
            int shown = Math.min(all.size(), Math.max(1, all.size() - 2) + polls - 1);
            long start = epoch(str(story, "published"));
            JsonArray entries = new JsonArray();
            for (int i = shown - 1; i >= 0; i--) {
                JsonObject entry = new JsonObject();
                entry.addProperty("author", str(story, "byline").replaceFirst("^By ", ""));
                entry.addProperty("date", start + i * 600_000L);
                entry.addProperty("published_date", start + i * 600_000L);
                entry.addProperty("id", i + 1);
                JsonArray entryItems = new JsonArray();
                JsonObject text = textItem("sanitized_html", all.get(i).getAsString());
                text.addProperty("mime", "text/plain");
                entryItems.add(text);
                entry.add("items", entryItems);
                entries.add(entry);
            }
            JsonObject liveblog = new JsonObject();
            liveblog.addProperty("type", "liveblog");
            liveblog.add("entries", entries);
            items.add(liveblog);
        }
        article.add("items", items);
        return article;
    }

    private static JsonObject textItem(String type, String content) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("content", content);
        return item;
    }

    private static long epoch(String iso) {
        return java.time.Instant.parse(iso).toEpochMilli();
    }

    // ---- images and web pages

    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length()).replaceAll("\\.png$", "");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int width = clamp(query.get("w"), 600);
        int height = clamp(query.get("h"), 400);
        String color = colorOf(name);
        if (color == null) {
            answer(exchange, 404, "text/plain", "no image " + name);
            return;
        }
        byte[] png = png(width, height, Integer.parseInt(color.substring(1), 16));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    /** A story's colour, or a photo's: "<story id>" or "<story id>-<photo number>". */
    static String colorOf(String name) throws IOException {
        for (JsonElement e : stories()) {
            JsonObject s = e.getAsJsonObject();
            String id = str(s, "id");
            if (name.equals(id)) {
                return str(s, "color");
            }
            if (name.startsWith(id + "-") && s.has("photos")) {
                try {
                    int n = Integer.parseInt(name.substring(id.length() + 1));
                    JsonArray photos = s.getAsJsonArray("photos");
                    if (n >= 1 && n <= photos.size()) {
                        return str(photos.get(n - 1).getAsJsonObject(), "color");
                    }
                } catch (NumberFormatException ignored) {
                    // not a photo number
                }
            }
        }
        return null;
    }

    private static void web(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/web/".length());
        JsonObject story = story(id);
        if (story == null) {
            answer(exchange, 404, "text/html", "<html><body>Not found</body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><title>").append(str(story, "headline"))
                .append("</title></head><body><h1>").append(str(story, "headline")).append("</h1><p>")
                .append(str(story, "byline")).append("</p><p>").append(str(story, "blurb")).append("</p></body></html>");
        answer(exchange, 200, "text/html; charset=utf-8", html.toString());
    }

    private static int clamp(String value, int fallback) {
        try {
            return Math.max(1, Math.min(2000, Integer.parseInt(value)));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A PNG of one colour. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        try (DeflaterOutputStream deflated = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_SPEED))) {
            for (int y = 0; y < height; y++) {
                deflated.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(width);
        headerData.writeInt(height);
        headerData.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        out.writeInt(body.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }

    // ---- search

    private static void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] words = query.getOrDefault("q", "").toLowerCase().trim().split("\\s+");
        int perPage = clamp(query.get("per_page"), 40);
        int page = clamp(query.get("page"), 1);
        String site = query.getOrDefault("website_id", "");
        java.util.List<JsonObject> hits = new java.util.ArrayList<>();
        for (JsonElement e : stories()) {
            JsonObject story = e.getAsJsonObject();
            StringBuilder text = new StringBuilder();
            for (String key : new String[]{"kicker", "headline", "blurb"}) {
                text.append(' ').append(str(story, key));
            }
            if (story.has("body")) {
                for (JsonElement paragraph : story.getAsJsonArray("body")) {
                    text.append(' ').append(paragraph.getAsString());
                }
            }
            String all = text.toString().toLowerCase();
            boolean match = words.length > 0 && !words[0].isEmpty();
            for (String word : words) {
                match &= all.contains(word);
            }
            if (match) {
                hits.add(story);
            }
        }
        hits.sort((a, b) -> str(b, "published").compareTo(str(a, "published")));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(hits.size(), page * perPage); i++) {
            JsonObject story = hits.get(i);
            String path = "/" + str(story, "section") + "/" + str(story, "id");
            JsonObject item = new JsonObject();
            item.addProperty("type", "story");
            item.addProperty("display_date", str(story, "published"));
            item.add("headlines", basic(str(story, "headline")));
            item.add("description", basic(str(story, "blurb")));
            JsonObject author = new JsonObject();
            author.addProperty("name", str(story, "byline").replaceFirst("^By ", ""));
            JsonArray by = new JsonArray();
            by.add(author);
            JsonObject credits = new JsonObject();
            credits.add("by", by);
            item.add("credits", credits);
            JsonObject image = new JsonObject();
            image.addProperty("url", imageUrl(str(story, "id"), 300, 200));
            JsonObject promo = new JsonObject();
            promo.add("basic", image);
            item.add("promo_items", promo);
            item.addProperty("canonical_url", path);
            JsonObject website = new JsonObject();
            website.addProperty("website_url", path);
            JsonObject websites = new JsonObject();
            websites.add(site, website);
            item.add("websites", websites);
            data.add(item);
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("total_hits", hits.size());
        metadata.addProperty("per_page", perPage);
        metadata.addProperty("page", page);
        JsonObject result = new JsonObject();
        result.add("metadata", metadata);
        result.add("data", data);
        answer(exchange, 200, "application/json", result.toString());
    }

    private static JsonObject basic(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("basic", text);
        return o;
    }

    // ---- video configs

    private static void vimeo(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String id = parts.length > 2 ? parts[2] : "";
        JsonObject video = null;
        for (JsonElement e : read("videos.json").getAsJsonArray("videos")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                video = e.getAsJsonObject();
            }
        }
        if (video == null) {
            answer(exchange, 404, "text/plain", "no video " + id);
            return;
        }
        JsonArray heights = video.getAsJsonArray("heights");
        JsonArray progressive = new JsonArray();
        JsonObject h264 = new JsonObject();
        for (int i = 0; i < heights.size(); i++) {
            int height = heights.get(i).getAsInt();
            JsonObject profile = new JsonObject();
            profile.addProperty("url", base() + "/videos/" + id + "-" + height + ".mp4");
            profile.addProperty("width", height * 16 / 9);
            profile.addProperty("height", height);
            profile.addProperty("quality", height + "p");
            progressive.add(profile);
            // the smallest is the mobile file, the largest the hd one, the one below it the sd one
            if (i == 0) {
                h264.add("mobile", profile);
            }
            if (i == heights.size() - 1) {
                h264.add("hd", profile);
            } else if (i == heights.size() - 2) {
                h264.add("sd", profile);
            }
        }
        JsonObject files = new JsonObject();
        files.add("h264", h264);
        files.add("progressive", progressive);
        JsonObject request = new JsonObject();
        request.add("files", files);
        JsonObject config = new JsonObject();
        config.add("request", request);
        config.addProperty("title", str(video, "title"));
        answer(exchange, 200, "application/json", config.toString());
    }

    // ---- helpers

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
