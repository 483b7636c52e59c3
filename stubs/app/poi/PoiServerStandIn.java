package app.poi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the POI service that the global POI storage (PackFile) asks through
 * RestClient.queryList (ServerConfig.pois, POST /mapsvc2/pois, reached with the setting
 * server.url). It listens on 127.0.0.1 only and holds the POIs it is given: those of a data file
 * (a JSON array of PoiDto objects, the form of the reply: id, name, category, latitude, longitude)
 * and those its caller adds. Each query (south, north, west, east, categories as ids joined by
 * ',', absent = every category) is answered with the POIs inside the box whose category is
 * asked, as a JSON array of PoiDto objects. It keeps no clusters: the level asked is not used,
 * every answer holds single POIs.
 */
public class PoiServerStandIn implements HttpHandler {
    private final HttpServer server;
    private final List<JSONObject> pois = new ArrayList<JSONObject>();

    private PoiServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/mapsvc2/pois", this);
    }

    /** Starts a server on a free loopback port, holding the POIs of data (none if null). */
    public static PoiServerStandIn start(File data) throws IOException, JSONException {
        PoiServerStandIn standIn = new PoiServerStandIn();
        if (data != null) {
            JSONArray read = new JSONArray(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
            for (int i = 0; i < read.length(); i++) {
                standIn.pois.add(read.getJSONObject(i));
            }
        }
        standIn.server.start();
        return standIn;
    }

    /** Adds a POI the answers can hold. */
    public synchronized PoiServerStandIn add(String name, int category, double lat, double lon) throws JSONException {
        pois.add(new JSONObject().put("id", UUID.randomUUID().toString()).put("name", name)
                .put("category", category).put("latitude", lat).put("longitude", lon));
        return this;
    }

    /** The address to give server.url: http://127.0.0.1:port */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        while (in.read() != -1) {
        }
        Map<String, String> asked = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : (query != null ? query : "").split("&")) {
            int eq = param.indexOf('=');
            if (eq > 0) {
                asked.put(param.substring(0, eq), URLDecoder.decode(param.substring(eq + 1), "UTF-8"));
            }
        }
        JSONArray answer = new JSONArray();
        try {
            double south = Double.parseDouble(asked.get("south"));
            double north = Double.parseDouble(asked.get("north"));
            double west = Double.parseDouble(asked.get("west"));
            double east = Double.parseDouble(asked.get("east"));
            List<String> categories = asked.containsKey("categories")
                    ? Arrays.asList(asked.get("categories").split(",")) : null;
            synchronized (this) {
                for (JSONObject poi : pois) {
                    double lat = poi.getDouble("latitude");
                    double lon = poi.getDouble("longitude");
                    if (lat >= south && lat <= north && lon >= west && lon <= east
                            && (categories == null || categories.contains(String.valueOf(poi.getInt("category"))))) {
                        answer.put(poi);
                    }
                }
            }
        } catch (RuntimeException | JSONException e) {
            // a query without its box
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
