package fendelor.navigation3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the route server that RouteRouter asks (ServerConfig.route, GET
 * route?point=lat%2Clon&point=lat%2Clon[&locale=..][&vehicle=..]). It listens on 127.0.0.1 only and
 * answers every request with a route of straight segments between the posted points, in the
 * reply format RouteRouter reads: paths[0].points as an encoded polyline (precision 5) and
 * paths[0].instructions with a plain "continue" (sign 0) over the whole route and the arrival
 * (sign 4). A request without two points gets HTTP 400.
 */
public class RouteServerStandIn implements Runnable {
    private final ServerSocket socket;
    private int requests;

    private RouteServerStandIn() throws IOException {
        socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts a server on a free loopback port. */
    public static RouteServerStandIn start() throws IOException {
        RouteServerStandIn server = new RouteServerStandIn();
        Thread thread = new Thread(server, "RouteServerStandIn");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** The port to give ServerConfig.route (withPort); the base URL is http://127.0.0.1 */
    public int getPort() {
        return socket.getLocalPort();
    }

    public synchronized int getRequestCount() {
        return requests;
    }

    public void stop() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client.getInputStream(), client.getOutputStream());
            } catch (Exception e) {
                // closed, or a client gone away or sending garbage
            }
        }
    }

    private void answer(InputStream in, OutputStream out) throws IOException {
        String requestLine = readLine(in);
        for (String header = readLine(in); header.length() > 0; header = readLine(in)) {
            // headers are not needed
        }
        synchronized (this) {
            requests++;
        }
        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "";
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
            int last = points.size() - 1;
            body = "{\"paths\":[{\"points\":\"" + encode(points).replace("\\", "\\\\") + "\","
                    + "\"instructions\":["
                    + "{\"text\":\"Weiter\",\"sign\":0,\"interval\":[0," + last + "]},"
                    + "{\"text\":\"Ziel erreicht\",\"sign\":4,\"interval\":[" + last + "," + last + "]}"
                    + "]}]}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Bad Request") + "\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(bytes);
        out.flush();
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

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }
}
