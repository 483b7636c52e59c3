package fendelor.tour.search;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the tour server: the search endpoint (DemoTrackSearch2.jsp) that
 * RemoteSearchSource posts its search XML to, and the tour downloads the answer points at. It
 * listens on 127.0.0.1 only and serves the tour files (.trk, .pk) of one folder. A file's name
 * carries the tour's fields as the app's tour lists do: name_type_difficulty_region_altitude_
 * ascent_minutes_coordinates[_flags_code].ext (coordinates as a digit run ddmmssdddmmss, '-' in
 * front of a negative half). A search answers one line "fileName@@@downloadUrl" per tour file
 * that matches the posted attributes: name (part of the title, any case), area (km) around
 * location (decimal "lat,lon"), type (bits, 0 = any), experience (highest difficulty, 0 = any),
 * duration (hours, 0 = any), tourId (the code), then offset and limit on the file names in
 * order. GET /touren/fileName sends that file; GET /net (the net root the app checks its
 * connection with) answers empty.
 */
public class TourServerStandIn implements HttpHandler {
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)='([^']*)'");

    private final HttpServer server;
    private final File folder;
    private int searches;

    private TourServerStandIn(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
    }

    /** Starts a server for the tour files of folder on a free loopback port. */
    public static TourServerStandIn start(File folder) throws IOException {
        TourServerStandIn standIn = new TourServerStandIn(folder);
        standIn.server.start();
        return standIn;
    }

    /** The base URL to give the app's server setting, e.g. http://127.0.0.1:40123 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized int getSearchCount() {
        return searches;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange out) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = out.getRequestBody();
        for (int c = in.read(); c != -1; c = in.read()) {
            body.write(c);
        }
        String method = out.getRequestMethod();
        String path = out.getRequestURI().getRawPath();

        if (method.equals("POST") && path.contains("DemoTrackSearch2.jsp")) {
            synchronized (this) {
                searches++;
            }
            StringBuilder lines = new StringBuilder();
            for (String name : search(attributes(body.toString("UTF-8")))) {
                lines.append(name).append("@@@").append(getBaseUrl()).append("/touren/").append(name).append('\n');
            }
            send(out, 200, "text/plain; charset=UTF-8", lines.toString().getBytes("UTF-8"));
        } else if (method.equals("GET") && path.startsWith("/touren/")) {
            File file = new File(folder, out.getRequestURI().getPath().substring(8));
            if (file.getParentFile().equals(folder) && file.isFile()) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                try (InputStream fin = new FileInputStream(file)) {
                    copy(fin, content, (int) file.length());
                }
                send(out, 200, "application/octet-stream", content.toByteArray());
            } else {
                send(out, 404, "text/plain", "no such tour".getBytes("UTF-8"));
            }
        } else if (method.equals("GET") && path.equals("/net")) {
            send(out, 200, "text/plain", new byte[0]);
        } else {
            send(out, 404, "text/plain", "unknown request".getBytes("UTF-8"));
        }
    }

    private static Map<String, String> attributes(String xml) {
        Map<String, String> result = new HashMap<String, String>();
        int start = xml.indexOf("<search");
        Matcher m = ATTRIBUTE.matcher(start < 0 ? "" : xml.substring(start));
        while (m.find()) {
            result.put(m.group(1), m.group(2));
        }
        return result;
    }

    private List<String> search(Map<String, String> query) {
        String[] names = folder.list();
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        List<String> found = new ArrayList<String>();
        for (String name : names) {
            if ((name.endsWith(".trk") || name.endsWith(".pk")) && matches(name, query)) {
                found.add(name);
            }
        }
        int offset = Math.min(number(query.get("offset")), found.size());
        int limit = number(query.get("limit"));
        int end = limit > 0 ? Math.min(found.size(), offset + limit) : found.size();
        return found.subList(offset, end);
    }

    private static boolean matches(String fileName, Map<String, String> query) {
        String[] f = fileName.substring(0, fileName.lastIndexOf('.')).split("_");
        if (f.length < 8) {
            return false;
        }
        String name = query.get("name");
        if (name != null && !f[0].replace("+b", " ").toLowerCase().contains(name.toLowerCase())) {
            return false;
        }
        int area = number(query.get("area"));
        String location = query.get("location");
        if (area > 0 && location != null && location.indexOf(',') > 0) {
            double lat = Double.parseDouble(location.substring(0, location.indexOf(',')));
            double lon = Double.parseDouble(location.substring(location.indexOf(',') + 1));
            double[] start = coordinates(f[7]);
            if (distanceKm(lat, lon, start[0], start[1]) > area) {
                return false;
            }
        }
        int type = number(query.get("type"));
        if (type != 0 && (type & (1 << (Integer.parseInt(f[1]) - 1))) == 0) {
            return false;
        }
        int experience = number(query.get("experience"));
        if (experience != 0 && Integer.parseInt(f[2]) > experience) {
            return false;
        }
        int hours = number(query.get("duration"));
        if (hours != 0 && Integer.parseInt(f[6]) > hours * 60) {
            return false;
        }
        String tourId = query.get("tourId");
        return tourId == null || (f.length > 9 && tourId.equals(f[9]));
    }

    /** ddmmssdddmmss, or with '-' before either half, to degrees. */
    private static double[] coordinates(String digits) {
        int split = (digits.charAt(0) == '-' ? 7 : 6);
        return new double[] {degrees(digits.substring(0, split)), degrees(digits.substring(split))};
    }

    private static double degrees(String dms) {
        boolean negative = dms.startsWith("-");
        String d = negative ? dms.substring(1) : dms;
        int n = d.length();
        double value = Integer.parseInt(d.substring(0, n - 4)) + Integer.parseInt(d.substring(n - 4, n - 2)) / 60.0
                + Integer.parseInt(d.substring(n - 2)) / 3600.0;
        return negative ? -value : value;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void send(HttpExchange out, int status, String type, byte[] body) throws IOException {
        out.getResponseHeaders().set("Content-Type", type);
        out.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream stream = out.getResponseBody()) {
            stream.write(body);
        }
    }

    private static void copy(InputStream in, OutputStream out, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            int c = in.read();
            if (c == -1) {
                break;
            }
            out.write(c);
        }
    }
}
