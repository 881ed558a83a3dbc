// Stand-in for the app's server (fndbas/server.php, getinfo.php, registration.php and the older
// screens' requests): a small HTTP server on 127.0.0.1 that keeps its users and their records in
// memory, reads its content from server-data.json beside it, and answers each request tag with the
// keys the app reads.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
        switch (tag) {
            case "APP_INIT":
                r.put("success", !data.getBoolean("maintenance"));
                r.put("customMsgLst", data.getJSONArray("customMsgLst"));
                break;
            case "REGISTER":
                register(p, r);
                break;
            default:
                r.put("success", false);
                r.put("error_msg", "unknown request " + tag);
        }
        return r;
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
        JSONObject user = new JSONObject(p);
        user.remove("tag");
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hash = new StringBuilder();
        for (byte b : bytes)
            hash.append(String.format("%02x", b));
        user.put("hash", hash.toString());
        users.put(p.get("email"), user);
        r.put("success", true);
        r.put("hash", hash.toString());
    }
}
