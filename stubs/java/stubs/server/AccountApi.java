/*
 * Stand-in for the app's account API (part A), under /account/ of AppServer: sign-in, registration, the consumer
 * look-ups, password reset, the user's topics, subscription receipts and the entitlement of an account. Its users,
 * receipts and topics live in its own store, seeded from stubs/data/A/users.json; the Google token sign-in and the
 * social sign-on (a social network's token, or its sign-on page in the browser) can't be had here (no provider can verify
 * a token) and always refuse.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each request first runs load, which reads the seed users only while the map is still empty, and
 * is then answered under the class lock, so the store and the id counter change one request at a
 * time. Users are keyed by their lower-cased email, and an account id in a path is matched against
 * "E" followed by the master id. Registration numbers new accounts upward from 2000. Topics,
 * receipts and new accounts live only in this loaded class, while granted subscriptions are kept
 * in system properties. A method and path that match no branch get a 404 with an errMsg.
 */
final class AccountApi {

    static final class User {
        String masterId;
        String email;
        String password;
        String displayName;
        String firstName;
        String lastName;
        boolean subscriber;
        List<String> topics = new ArrayList<>();
        final List<String> receipts = new ArrayList<>();
        String provider = "EMAIL";
    }

    private static final String GRANTED = "stubs.server.AccountApi.subscriber.";
    private static final Map<String, User> USERS = new LinkedHashMap<>();
    private static int nextId = 2000;

    private AccountApi() {
    }

    private static synchronized void load() {
        if (!USERS.isEmpty()) {
            return;
        }
        try {
            File file = new File(AppServer.dataDir(), "users.json");
            User[] users = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    User[].class);
            for (User user : users) {
                if (user.topics == null) {
                    user.topics = new ArrayList<>();
                }
                USERS.put(user.email.toLowerCase(), user);
            }
        } catch (IOException e) {
            throw new IllegalStateException("users.json", e);
        }
    }

    static String encrypted(User user) {
        return "E" + user.masterId;
    }

    private static User byEncryptedId(String id) {
        for (User user : USERS.values()) {
            if (encrypted(user).equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errMsg", message);
        return error;
    }

    private static JsonObject consumer(User user) {
        JsonObject consumer = new JsonObject();
        consumer.addProperty("masterId", user.masterId);
        consumer.addProperty("encryptedMasterId", encrypted(user));
        consumer.addProperty("email", user.email);
        consumer.addProperty("firstName", user.firstName);
        consumer.addProperty("lastName", user.lastName);
        consumer.addProperty("displayName", user.displayName);
        JsonObject answer = new JsonObject();
        answer.add("consumer", consumer);
        JsonArray providers = new JsonArray();
        JsonObject provider = new JsonObject();
        provider.addProperty("providerName", user.provider);
        providers.add(provider);
        answer.add("providers", providers);
        return answer;
    }

    private static JsonObject login(User user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("encryptedMasterId", encrypted(user));
        answer.addProperty("loginToken", "token-" + user.masterId + "-" + System.nanoTime());
        return answer;
    }

    private static JsonObject topics(User user) {
        JsonObject answer = new JsonObject();
        JsonArray topics = new JsonArray();
        for (String topic : user.topics) {
            topics.add(topic);
        }
        answer.add("topics", topics);
        return answer;
    }

    /**
     * Records an account's subscription, as the account API does once a purchase is paid. No account of the data has
     * one and the store stand-in completes no purchase: only tests call this. Kept in the JVM's properties, since
     * Robolectric loads this class anew in each sandbox and only one copy serves.
     */
    static void grantSubscription(String email) {
        System.setProperty(GRANTED + email.toLowerCase(), "true");
    }

    private static JsonObject entitlement(User user) {
        boolean subscriber = user.subscriber || Boolean.getBoolean(GRANTED + user.email.toLowerCase());
        JsonObject answer = new JsonObject();
        answer.addProperty("subscriber", subscriber);
        answer.addProperty("level", subscriber ? "Digital subscription" : "Registered");
        answer.addProperty("source", subscriber ? "print_digital" : "unknown");
        answer.addProperty("userState", subscriber ? "subscriber" : "registered");
        answer.addProperty("adFree", subscriber);
        answer.addProperty("expiry", 0);
        return answer;
    }

    private static JsonObject json(String body) {
        JsonElement element = body == null || body.isEmpty() ? null : JsonParser.parseString(body);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    static void handle(HttpExchange exchange) throws IOException {
        load();
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().substring("/account/".length());
        Map<String, String> query = AppServer.form(exchange.getRequestURI().getRawQuery());
        String body = AppServer.body(exchange);
        synchronized (AccountApi.class) {
            answer(exchange, method, path, query, body);
        }
    }

    private static void answer(HttpExchange exchange, String method, String path, Map<String, String> query, String body)
            throws IOException {
        if (path.equals("authenticate") && method.equals("POST")) {
            Map<String, String> form = AppServer.form(body);
            User user = USERS.get(String.valueOf(form.get("email")).toLowerCase());
            if (user == null || !user.password.equals(form.get("password"))) {
                AppServer.send(exchange, 401, error("The email or password you entered is incorrect.").toString());
            } else {
                AppServer.send(exchange, 200, login(user).toString());
            }
        } else if (path.equals("consumer") && method.equals("POST")) {
            JsonObject request = json(body);
            JsonObject profile = request.has("consumerCoreProfile") ? request.getAsJsonObject("consumerCoreProfile") : null;
            JsonObject providers = request.has("providers") ? request.getAsJsonObject("providers") : null;
            String email = string(profile, "email");
            String password = string(providers, "password");
            if (email == null || password == null) {
                AppServer.send(exchange, 400, error("An email and a password are required.").toString());
            } else if (USERS.containsKey(email.toLowerCase())) {
                AppServer.send(exchange, 409, error("An account with this email already exists.").toString());
            } else {
                User user = new User();
                user.masterId = String.valueOf(nextId++);
                user.email = email;
                user.password = password;
                user.displayName = email;
                USERS.put(email.toLowerCase(), user);
                AppServer.send(exchange, 200, login(user).toString());
            }
        } else if (path.equals("consumer") && method.equals("GET")) {
            User user = USERS.get(String.valueOf(query.get("email")).toLowerCase());
            AppServer.send(exchange, user == null ? 404 : 200,
                    user == null ? error("No account was found for this email.").toString() : consumer(user).toString());
        } else if (path.startsWith("consumer/") && method.equals("GET")) {
            User user = byEncryptedId(decode(path.substring("consumer/".length())));
            AppServer.send(exchange, user == null ? 404 : 200,
                    user == null ? error("No such account.").toString() : consumer(user).toString());
        } else if (path.equals("forgotpassword") && method.equals("POST")) {
            User user = USERS.get(String.valueOf(string(json(body), "email")).toLowerCase());
            if (user == null) {
                AppServer.send(exchange, 404, error("No account was found for this email.").toString());
            } else {
                AppServer.send(exchange, 200, "{\"returnCode\":\"0\"}");
            }
        } else if (path.startsWith("topics/") && method.equals("GET")) {
            User user = USERS.get(decode(path.substring("topics/".length())).toLowerCase());
            AppServer.send(exchange, user == null ? 404 : 200,
                    user == null ? error("No such account.").toString() : topics(user).toString());
        } else if (path.equals("topics") && method.equals("POST")) {
            JsonObject request = json(body);
            User user = USERS.get(String.valueOf(string(request, "userId")).toLowerCase());
            if (user == null) {
                AppServer.send(exchange, 404, error("No such account.").toString());
                return;
            }
            Set<String> topics = new LinkedHashSet<>();
            if (request.has("merge") && request.get("merge").getAsBoolean()) {
                topics.addAll(user.topics);
            }
            if (request.has("topics") && request.get("topics").isJsonArray()) {
                for (JsonElement topic : request.getAsJsonArray("topics")) {
                    topics.add(topic.getAsString());
                }
            }
            user.topics = new ArrayList<>(topics);
            AppServer.send(exchange, 200, topics(user).toString());
        } else if (path.equals("subscription") && method.equals("POST")) {
            Map<String, String> fields = body.trim().startsWith("{") ? new LinkedHashMap<>() : AppServer.form(body);
            JsonObject request = body.trim().startsWith("{") ? json(body) : null;
            String email = request != null ? string(request, "email") : fields.get("email");
            String receipt = request != null ? string(request, "receiptData") : fields.get("receiptData");
            User user = email == null ? null : USERS.get(email.toLowerCase());
            if (user == null || receipt == null) {
                AppServer.send(exchange, 400, error("A known account and a receipt are required.").toString());
            } else {
                user.receipts.add(receipt);
                AppServer.send(exchange, 200, "{}");
            }
        } else if (path.startsWith("entitlements/")) {
            String rest = path.substring("entitlements/".length());
            boolean record = rest.endsWith("/subscription") && method.equals("POST");
            User user = byEncryptedId(decode(record ? rest.substring(0, rest.length() - "/subscription".length()) : rest));
            if (user == null) {
                AppServer.send(exchange, 404, error("No such account.").toString());
                return;
            }
            if (record) {
                user.receipts.add(body);
            }
            AppServer.send(exchange, 200, entitlement(user).toString());
        } else if (path.equals("swg") && method.equals("POST")) {
            AppServer.send(exchange, 401, error("Google sign-in is not available.").toString());
        } else if (path.equals("social") && method.equals("POST")) {
            AppServer.send(exchange, 401, error(AppServer.form(body).get("provider") + " sign-in could not be verified.").toString());
        } else if (path.equals("registration/trbsecurity/social_signon_redirect") && method.equals("GET")) {
            // the social network's sign-on page, which the app opens in the browser (5 Facebook, 7 Twitter)
            String provider = "5".equals(query.get("providerId")) ? "Facebook" : "7".equals(query.get("providerId")) ? "Twitter" : null;
            AppServer.send(exchange, provider == null ? 400 : 401, "text/html", "<html><body><p>" + (provider == null
                    ? "Unknown sign-on provider." : provider + " sign-in could not be verified.") + "</p></body></html>");
        } else {
            AppServer.send(exchange, 404, error("Unknown request " + method + " " + path).toString());
        }
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
