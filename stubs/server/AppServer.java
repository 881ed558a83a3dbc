// Stand-in for the app's server (fndbas/server.php, getinfo.php, registration.php and the older
// screens' requests): a small HTTP server on 127.0.0.1 that keeps its users and their records in
// memory, reads its content from server-data.json beside it, and answers each request tag with the
// keys the app reads.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
    /** The content this server answers from; tests may change it and reset() restores it. */
    public JSONObject data;
    private final File dataFile;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int feedbackIds;
    private final HttpServer http;

    private AppServer(File dataFile) throws IOException, JSONException {
        this.dataFile = dataFile;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of this machine, with the content of the given data file. */
    public static AppServer start(File dataFile) throws IOException, JSONException {
        return new AppServer(dataFile);
    }

    /** The base URL the app's FndConfig.IP takes (system property fnd.service.url). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/android/3.0/";
    }

    /** Reloads the content and forgets everything the server has been told. */
    public synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        users.clear();
    }

    /** The record of a registered user (the fields sent at registration, and its hash), or null. */
    public synchronized JSONObject user(String email) {
        return users.get(email);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), form(exchange.getRequestBody()));
        } catch (Exception e) {
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> params = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        String tag = p.getOrDefault("tag", "");
        JSONObject r = new JSONObject();
        if (path.endsWith("server.php")) {
            r.put("success", !data.getBoolean("maintenance"));
            return r;
        }
        switch (tag) {
            case "APP_INIT":
                r.put("success", !data.getBoolean("maintenance"));
                r.put("customMsgLst", data.getJSONArray("emergencyMsgLst"));
                break;
            case "REGISTER":
                register(p, r);
                break;
            case "GET_ADVERTISEMENTS":
                r.put("success", true);
                r.put("adzLst", data.getJSONArray("adzLst"));
                break;
            case "GET_BASICINFO":
            case "GET_ALLINFO": {
                JSONObject user = known(p, r);
                if (user == null)
                    break;
                if (tag.equals("GET_BASICINFO"))
                    basicInfo(user, p, r);
                else
                    allInfo(user, p, r);
                break;
            }
            case "ACK_FEEDBACK":
            case "FEEDBACK":
            case "VALIDATE_PROMOCODE":
            case "ACTIVATE_FREE_PREMIUM":
            case "LOG_REWARD_AD":
            case "REGISTER_PURCHASE":
            case "UPDATE_TOKEN":
            case "ADVERTISEMENT_IMPRESSION":
            case "ADVERTISEMENT_CLICK":
            case "TRANSLATION": {
                JSONObject user = known(p, r);
                if (user != null)
                    r.put("success", account(tag, user, p, r));
                break;
            }
            default:
                r.put("success", false);
                r.put("error_msg", "unknown request " + tag);
        }
        return r;
    }

    /**
     * The user whose email and hash the request carries. Otherwise answers that the request is not
     * authenticated, with the device the user registered last (another registration gives a new hash).
     */
    private JSONObject known(Map<String, String> p, JSONObject r) throws JSONException {
        JSONObject user = users.get(p.getOrDefault("email", ""));
        if (user != null && user.getString("hash").equals(p.get("hash")))
            return user;
        r.put("success", false);
        r.put("error_msg", "User not authenticated");
        r.put("device", user != null ? user.optString("device") : p.getOrDefault("device", ""));
        return null;
    }

    /** The update check, by version code or, from the older screens, by version name. */
    private void version(Map<String, String> p, JSONObject r) throws JSONException {
        boolean byCode = p.containsKey("version_code");
        int current = byCode ? Integer.parseInt(p.get("version_code")) : 0;
        r.put("update", byCode ? current < data.getInt("latestVersionCode") : older(p.get("version"), data.getString("latestVersion")));
        r.put("version", data.getString("latestVersion"));
        r.put("mandatory", (byCode ? current < data.getInt("minVersionCode") : older(p.get("version"), data.getString("minVersion"))) ? 1 : 0);
    }

    /** Whether dotted version a (like "3.0") comes before b. */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? Integer.parseInt(x[i]) : 0, v = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (u != v)
                return u < v;
        }
        return false;
    }

    /** Whether the data file's list of that name holds the value. */
    private boolean listed(String list, String value) throws JSONException {
        JSONArray values = data.getJSONArray(list);
        for (int i = 0; i < values.length(); i++)
            if (values.getString(i).equals(value))
                return true;
        return false;
    }

    /** VALID, EXPIRED or INVALID, for the promo code the request carries. */
    private String promoStatus(Map<String, String> p) throws JSONException {
        return data.getJSONObject("promoCodes").optString(p.getOrDefault("promocode", ""), "INVALID");
    }

    private void basicInfo(JSONObject user, Map<String, String> p, JSONObject r) throws JSONException {
        // ad counters the older screens report
        for (String counter : new String[]{"loadAdz", "fail0Adz", "fail1Adz", "fail2Adz", "fail3Adz", "openAdz", "closedAdz"})
            if (p.containsKey(counter))
                user.put(counter, user.optInt(counter) + Integer.parseInt(p.get(counter)));
        r.put("success", true);
        r.put("valid_installer", listed("installers", p.get("installer")));
        r.put("valid", !listed("suspended", user.getString("email")));
        r.put("ack", data.getBoolean("ack"));
        version(p, r);
        r.put("iapLst", data.getJSONArray("iapLst"));
        // feedback that support has answered and the app has not acknowledged yet
        JSONArray resolutions = new JSONArray();
        JSONArray feedback = user.optJSONArray("feedback");
        for (int i = 0; feedback != null && i < feedback.length(); i++)
            if (!feedback.getJSONObject(i).optString("resolution").isEmpty() && !feedback.getJSONObject(i).optBoolean("acknowledged"))
                resolutions.put(feedback.getJSONObject(i));
        r.put("resolutionLst", resolutions);
    }

    private static void addPurchase(JSONObject user, String sku, Map<String, String> p) throws JSONException {
        if (!user.has("purchases"))
            user.put("purchases", new JSONArray());
        user.getJSONArray("purchases").put(new JSONObject().put("sku", sku).put("order_id", p.get("order_id")).put("token", p.get("token")));
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (java.util.Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    /**
     * The library as this user gets it: each item's name and description in the asked language where
     * translationLst has one, and every item free for a premium user. The older screens read
     * "available" where the current ones read "isFree".
     */
    private JSONArray library(String language, boolean premium) throws JSONException {
        JSONArray library = new JSONArray(data.getJSONArray("audioLibLst").toString());
        JSONArray translations = data.getJSONArray("translationLst");
        for (int i = 0; i < library.length(); i++) {
            JSONObject item = library.getJSONObject(i);
            for (int j = 0; j < translations.length(); j++) {
                JSONObject translation = translations.getJSONObject(j);
                if (translation.getString("audio_key").equals(item.getString("audio_key")) && translation.getString("lang_code").equals(language))
                    item.put("audio_name", translation.getString("audio_name")).put("description", translation.getString("description"));
            }
            if (premium)
                item.put("isFree", 1);
            item.put("available", item.getInt("isFree"));
        }
        return library;
    }

    private void allInfo(JSONObject user, Map<String, String> p, JSONObject r) throws JSONException {
        if (!p.getOrDefault("token", "").isEmpty()) {
            // a purchase the device owns; the product may come as "[id]" (a list's text)
            addPurchase(user, p.get("sku").replaceAll("[\\[\\]]", ""), p);
        }
        boolean purchased = user.optJSONArray("purchases") != null;
        boolean premium = purchased || user.optLong("premium_until") > System.currentTimeMillis()
                || promoStatus(p).equals("VALID");
        r.put("success", true);
        r.put("valid", !listed("suspended", user.getString("email")));
        copy(data.getJSONObject("settings"), r);
        version(p, r);
        r.put("purchased", purchased);
        r.put("premium", premium);
        r.put("referral_code", user.getString("referral_code"));
        r.put("referrer_count", user.optInt("referrer_count"));
        r.put("current_tokens", user.optInt("current_tokens"));
        r.put("purchase_iap", data.getString("purchaseIap"));
        r.put("discount", data.getInt("discount"));
        r.put("customMsgLst", data.getJSONArray("customMsgLst"));
        // the client syncs while its hash of the content, as this user gets it, differs
        JSONArray library = library(p.get("language"), premium);
        int hash = Math.abs((library.toString() + data.getJSONObject("links")).hashCode());
        int adzHash = Math.abs(data.getJSONArray("adzLst").toString().hashCode());
        boolean adzSync = !String.valueOf(adzHash).equals(p.get("client_adz_hash"));
        // the older screens (no version_code) keep an ads hash and read adz_sync only when sync holds
        r.put("sync", !String.valueOf(hash).equals(p.get("client_hash")) || adzSync && !p.containsKey("version_code"));
        copy(data.getJSONObject("links"), r);
        r.put("audioLibLst", library);
        r.put("server_hash", hash);
        r.put("notificationLst", data.getJSONArray("notificationLst"));
        r.put("translationLst", data.getJSONArray("translationLst"));
        r.put("adz_sync", adzSync);
        r.put("adzLst", data.getJSONArray("adzLst"));
        r.put("server_adz_hash", adzHash);
    }

    /** Requests of a known user about the account; gives whether the server accepted it. */
    private boolean account(String tag, JSONObject user, Map<String, String> p, JSONObject r) throws JSONException {
        JSONObject settings = data.getJSONObject("settings");
        JSONArray feedback = user.optJSONArray("feedback");
        switch (tag) {
            case "ACK_FEEDBACK":
                for (int i = 0; feedback != null && i < feedback.length(); i++)
                    if (String.valueOf(feedback.getJSONObject(i).getInt("id")).equals(p.get("id")))
                        feedback.getJSONObject(i).put("acknowledged", true);
                return true;
            case "FEEDBACK":
                if (feedback == null)
                    user.put("feedback", feedback = new JSONArray());
                // the older screens send one "feedback" text
                feedback.put(new JSONObject().put("id", ++feedbackIds).put("subject", p.getOrDefault("subject", "")).put("message", p.getOrDefault("message", p.get("feedback")))
                        .put("version", p.get("version")).put("resolution", "").put("resolved", 0));
                return true;
            case "VALIDATE_PROMOCODE": {
                r.put("status", promoStatus(p));
                r.put("promocode", p.get("promocode"));
                return true;
            }
            case "ACTIVATE_FREE_PREMIUM":
                if (user.optInt("current_tokens") < settings.getInt("free_premium_tokens"))
                    return false;
                user.put("current_tokens", user.optInt("current_tokens") - settings.getInt("free_premium_tokens"));
                user.put("premium_until", System.currentTimeMillis() + settings.getInt("free_premium_days") * 86400000L);
                return true;
            case "LOG_REWARD_AD":
                user.put("current_tokens", user.optInt("current_tokens") + settings.getInt("reward_ad_tokens"));
                return true;
            case "REGISTER_PURCHASE": {
                JSONArray products = data.getJSONArray("iapLst");
                for (int i = 0; i < products.length(); i++) {
                    if (products.getJSONObject(i).getString("name").equals(p.get("sku")) && !p.getOrDefault("token", "").isEmpty()) {
                        addPurchase(user, p.get("sku"), p);
                        return true;
                    }
                }
                return false;
            }
            case "ADVERTISEMENT_IMPRESSION":
            case "ADVERTISEMENT_CLICK":
                user.put("ad_log", user.optJSONArray("ad_log") == null ? new JSONArray() : user.getJSONArray("ad_log"));
                user.getJSONArray("ad_log").put(new JSONObject().put("event", tag).put("ad_unit", p.get("ad_unit"))
                        .put("imageURL", p.get("imageURL")).put("navURL", p.get("navURL")));
                return true;
            case "TRANSLATION":
                user.put("translator", new JSONObject().put("name", p.get("name")).put("contact", p.get("contact"))
                        .put("language", p.get("language")).put("profession", p.get("profession")).put("otherinfo", p.get("otherinfo")));
                return true;
            default: // UPDATE_TOKEN
                user.put("firebase_token", p.get("firebase_token"));
                return true;
        }
    }

    /** Refuses a registration with a missing or blank field; else keeps the user under a new hash. */
    private void register(Map<String, String> p, JSONObject r) throws JSONException {
        for (String field : new String[]{"email", "firstname", "lastname", "country", "profession"}) {
            if (p.getOrDefault(field, "").trim().isEmpty()) {
                r.put("success", false);
                r.put("info", "Registration refused: the " + field + " is missing.");
                return;
            }
        }
        // registering again (another device) keeps the account and gives it a new hash
        JSONObject user = users.containsKey(p.get("email")) ? users.get(p.get("email")) : new JSONObject();
        for (Map.Entry<String, String> field : p.entrySet())
            if (!field.getKey().equals("tag"))
                user.put(field.getKey(), field.getValue());
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hash = new StringBuilder();
        for (byte b : bytes)
            hash.append(String.format("%02x", b));
        user.put("hash", hash.toString());
        if (!user.has("referral_code")) {
            user.put("referral_code", hash.substring(0, 8).toUpperCase());
            // a new user who came by an invitation credits the one who invited
            for (JSONObject referrer : users.values()) {
                if (referrer.getString("referral_code").equals(p.get("referrer"))) {
                    referrer.put("referrer_count", referrer.optInt("referrer_count") + 1);
                    referrer.put("current_tokens", referrer.optInt("current_tokens") + data.getJSONObject("settings").getInt("referrer_tokens"));
                }
            }
        }
        users.put(p.get("email"), user);
        r.put("success", true);
        r.put("hash", hash.toString());
    }
}
