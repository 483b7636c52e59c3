package fendelor.k.license;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the licence server: the GetLicense endpoint that HttpPoster posts license
 * requests to, and the REST licence API (info, connect2user, getlicense) of LicenseService. It
 * listens on 127.0.0.1 only and refuses every request, never sending a license: GetLicense gets the
 * dialog XML that DialogParser reads, with the "error" property set and a dialog saying so; every
 * other path gets HTTP 403 with a JSON "message", which RestClient turns into its error.
 */
public class LicenseServerStandIn implements HttpHandler {
    static final String REFUSAL = "Keine Lizenz: der Lizenzserver (Stand-in) lehnt jede Anfrage ab.";

    private final HttpServer server;
    private int requests;

    private LicenseServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
    }

    /** Starts a server on a free loopback port. */
    public static LicenseServerStandIn start() throws IOException {
        LicenseServerStandIn standIn = new LicenseServerStandIn();
        standIn.server.start();
        return standIn;
    }

    /** The base URL to give the app's server setting, e.g. http://127.0.0.1:40123 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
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
        String path = exchange.getRequestURI().getPath();
        int status;
        String type;
        String body;
        if (path.contains("GetLicense")) {
            status = 200;
            type = "text/xml";
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ApemapLicenseResponse>\n"
                    + "    <properties>\n"
                    + "        <property name=\"error\" value=\"true\"/>\n"
                    + "        <property name=\"last\" value=\"true\"/>\n"
                    + "    </properties>\n"
                    + "    <dialog id=\"refused\" title=\"Lizenz\">\n"
                    + "        <text text=\"" + REFUSAL + "\"/>\n"
                    + "    </dialog>\n"
                    + "</ApemapLicenseResponse>\n";
        } else {
            status = 403;
            type = "application/json";
            body = "{\"message\":\"" + REFUSAL + "\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
