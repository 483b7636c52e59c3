package shared.onyx.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the reverse geocoding service that GoogleGeocoder asks (GET
 * /maps/api/geocode/xml?latlng=lat,lon, reached with the setting server.url). It listens on
 * 127.0.0.1 only and holds a list of places (name, country code, position); it answers with the
 * place nearest to the asked position as the one result, in the XML GoogleGeocoder reads
 * (result, formatted_address, address_component with the country, geometry/location). Without
 * places, or without latlng, the answer has no result.
 */
public class GeocodeServerStandIn implements HttpHandler {
    private final HttpServer server;
    private final List<Object[]> places = new ArrayList<Object[]>();

    private GeocodeServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/maps/api/geocode/xml", this);
    }

    /** Starts a server on a free loopback port. */
    public static GeocodeServerStandIn start() throws IOException {
        GeocodeServerStandIn standIn = new GeocodeServerStandIn();
        standIn.server.start();
        return standIn;
    }

    /** Adds a place the answers can name. */
    public synchronized GeocodeServerStandIn place(String name, String countryCode, double lat, double lon) {
        places.add(new Object[] {name, countryCode, lat, lon});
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
        double[] asked = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : (query != null ? query : "").split("&")) {
            if (param.startsWith("latlng=")) {
                String[] latLon = URLDecoder.decode(param.substring(7), "UTF-8").split(",");
                asked = new double[] {Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])};
            }
        }
        Object[] nearest = null;
        synchronized (this) {
            double best = Double.MAX_VALUE;
            for (Object[] place : places) {
                if (asked == null) {
                    break;
                }
                double dLat = (Double) place[2] - asked[0];
                double dLon = ((Double) place[3] - asked[1]) * Math.cos(Math.toRadians(asked[0]));
                double d = dLat * dLat + dLon * dLon;
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n");
        if (nearest == null) {
            xml.append(" <status>ZERO_RESULTS</status>\n");
        } else {
            xml.append(" <status>OK</status>\n <result>\n  <formatted_address>").append(escape((String) nearest[0]))
                    .append("</formatted_address>\n  <address_component>\n   <long_name>").append(escape((String) nearest[1]))
                    .append("</long_name>\n   <short_name>").append(escape((String) nearest[1]))
                    .append("</short_name>\n   <type>country</type>\n  </address_component>\n  <geometry>\n   <location>\n    <lat>")
                    .append(nearest[2]).append("</lat>\n    <lng>").append(nearest[3])
                    .append("</lng>\n   </location>\n  </geometry>\n </result>\n");
        }
        xml.append("</GeocodeResponse>\n");
        byte[] bytes = xml.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
