package fendelor.navigation3;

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
 * A stand-in for the route server that RouteRouter asks (ServerConfig.route, GET
 * route?point=lat%2Clon&point=lat%2Clon[&locale=..][&vehicle=..]). It listens on 127.0.0.1 only and
 * answers every request with a route as on a street grid: from each posted point along its
 * meridian to the next point's latitude, then along that parallel to the next point. The reply is
 * in the format RouteRouter reads: paths[0].points as an encoded polyline (precision 5) and
 * paths[0].instructions: a "continue" (sign 0) from the start, at each bend the turn sign of its
 * angle (1 slight, 2, 3 sharp, to the right; negative to the left; 0 under 15 degrees) and the
 * arrival (sign 4). A request without two points gets HTTP 400.
 */
public class RouteServerStandIn implements HttpHandler {
    private final HttpServer server;
    private int requests;

    private RouteServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
    }

    /** Starts a server on a free loopback port. */
    public static RouteServerStandIn start() throws IOException {
        RouteServerStandIn standIn = new RouteServerStandIn();
        standIn.server.start();
        return standIn;
    }

    /** The port to give ServerConfig.route (withPort); the base URL is http://127.0.0.1 */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized int getRequestCount() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        while (in.read() != -1) {
        }
        synchronized (this) {
            requests++;
        }
        String target = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
        int q = target.indexOf('?');
        List<double[]> points = new ArrayList<double[]>();
        if (q >= 0) {
            for (String param : target.substring(q + 1).split("&")) {
                if (param.startsWith("point=")) {
                    String[] latLon = URLDecoder.decode(param.substring(6), "UTF-8").split(",");
                    points.add(new double[] {Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])});
                }
            }
        }
        int status;
        String body;
        if (points.size() < 2) {
            status = 400;
            body = "{\"message\":\"At least two points are needed\"}";
        } else {
            status = 200;
            List<double[]> route = new ArrayList<double[]>();
            for (int i = 0; i < points.size(); i++) {
                if (i > 0 && points.get(i - 1)[0] != points.get(i)[0] && points.get(i - 1)[1] != points.get(i)[1]) {
                    route.add(new double[] {points.get(i)[0], points.get(i - 1)[1]});
                }
                route.add(points.get(i));
            }
            points = route;
            int last = points.size() - 1;
            StringBuilder instructions = new StringBuilder("{\"text\":\"Weiter\",\"sign\":0,\"interval\":[0,1]},");
            for (int i = 1; i < last; i++) {
                instructions.append("{\"text\":\"Abbiegen\",\"sign\":" + sign(points.get(i - 1), points.get(i), points.get(i + 1))
                        + ",\"interval\":[" + i + "," + (i + 1) + "]},");
            }
            body = "{\"paths\":[{\"points\":\"" + encode(points).replace("\\", "\\\\") + "\","
                    + "\"instructions\":[" + instructions
                    + "{\"text\":\"Ziel erreicht\",\"sign\":4,\"interval\":[" + last + "," + last + "]}"
                    + "]}]}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The turn sign of the bend at b, coming from a and going on to c. */
    private static int sign(double[] a, double[] b, double[] c) {
        double turn = Math.toDegrees(heading(b, c) - heading(a, b));
        turn = ((turn % 360) + 540) % 360 - 180; // -180..180, positive to the right
        double angle = Math.abs(turn);
        int sign = angle < 15 ? 0 : angle < 45 ? 1 : angle < 120 ? 2 : 3;
        return turn < 0 ? -sign : sign;
    }

    /** Direction from p to q, clockwise from north, in radians. */
    private static double heading(double[] p, double[] q) {
        return Math.atan2((q[1] - p[1]) * Math.cos(Math.toRadians(p[0])), q[0] - p[0]);
    }

    /** Encoded polyline: each coordinate as the delta to the previous one in units of 1e-5 degrees. */
    private static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lon = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lon - lastLon, sb);
            lastLat = lat;
            lastLon = lon;
        }
        return sb.toString();
    }

    private static void encodeValue(long value, StringBuilder sb) {
        long v = value < 0 ? ~(value << 1) : (value << 1);
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
