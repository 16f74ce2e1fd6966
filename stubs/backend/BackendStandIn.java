/*
 * Stand-in for the app's backend (the game's server is not rebuilt here): one small HTTP server on
 * 127.0.0.1 that answers the requests of DbUtils's endpoints from the data in backend-data.json
 * beside this file. It serves the activities (and keeps the ones the app sends), tells whether it
 * holds more than a given count, serves the ads of a language with an image of its own and counts
 * their clicks, lists the apps, and answers the system info it is set to. "{server}" in the data
 * stands for its own address. A request it cannot answer, such as one for data it lacks, gets 500.
 * Point the app at it with the system property "partyinbed.host" set to getHost().
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendStandIn {
    private static final String BASE_PATH = "/groot-translator/server";
    private static final Path DIR = Paths.get("stubs", "backend");

    private final HttpServer server;
    private final byte[] image;
    /** What the server holds; a change is seen by the next request. */
    public JsonObject data;
    /** Every request answered, as endpoint and query, e.g. "partyInHouseServlet.php?activitiesCount=3". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public BackendStandIn() throws IOException {
        image = Files.readAllBytes(DIR.resolve("ad-image.png"));
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE_PATH + "/restapi/", this::handle);
        server.createContext("/images/", exchange -> send(exchange, 200, "image/png", image));
        server.start();
    }

    /** Goes back to the starting data and forgets the requests. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(DIR.resolve("backend-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        requests.clear();
    }

    public String getHost() {
        return address() + BASE_PATH;
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring((BASE_PATH + "/restapi/").length());
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        requests.add(endpoint + (query == null ? "" : "?" + query));
        try {
            String answer;
            synchronized (this) {
                answer = answer(endpoint, params).replace("{server}", address());
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String endpoint, Map<String, String> params) {
        switch (endpoint) {
            case "partyInHouseServlet.php":
                if ("fetchActivities".equals(params.get("function"))) {
                    return data.getAsJsonArray("activities").toString();
                }
                if (params.containsKey("activitiesCount")) {
                    return String.valueOf(data.getAsJsonArray("activities").size() > Integer.parseInt(params.get("activitiesCount")));
                }
                return keepActivities(JsonParser.parseString(params.get("activities")), params.get("lang"));
            case "partyInBedServlet.php":
                if ("fetchAd".equals(params.get("function"))) {
                    return adsOf(params.get("locale")).toString();
                }
                if ("logAdClicked".equals(params.get("function"))) {
                    JsonObject ad = adById(Integer.parseInt(params.get("adId")));
                    ad.addProperty("clicks", ad.get("clicks").getAsInt() + 1);
                    return "true";
                }
                break;
            case "getAppsInfo.php":
                return data.getAsJsonArray("apps").toString();
            case "getSystemAppInfo.php":
                return data.getAsJsonObject("systemAppInfo").toString();
        }
        throw new IllegalArgumentException("no such request: " + endpoint + " " + params);
    }

    /**
     * Keeps each activity the app sends as a multilingual one, its description under the language
     * it was written in. The app sends "null" when it has nothing pending.
     */
    private String keepActivities(JsonElement sent, String lang) {
        if (sent.isJsonNull()) {
            return "null";
        }
        for (JsonElement element : sent.getAsJsonArray()) {
            JsonObject activity = new JsonObject();
            activity.add("type", element.getAsJsonObject().get("type"));
            activity.add(lang + "Description", element.getAsJsonObject().get("description"));
            data.getAsJsonArray("activities").add(activity);
        }
        return String.valueOf(sent.getAsJsonArray().size());
    }

    private JsonArray adsOf(String languageCode) {
        JsonArray ads = new JsonArray();
        for (JsonElement ad : data.getAsJsonArray("ads")) {
            if (ad.getAsJsonObject().get("languageCode").getAsString().equals(languageCode)) {
                ads.add(ad);
            }
        }
        return ads;
    }

    public synchronized JsonObject adById(int id) {
        for (JsonElement ad : data.getAsJsonArray("ads")) {
            if (ad.getAsJsonObject().get("id").getAsInt() == id) {
                return ad.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no ad " + id);
    }

    private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
