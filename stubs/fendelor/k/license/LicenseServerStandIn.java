package fendelor.k.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A stand-in for the licence server: the GetLicense endpoint that HttpPoster posts license
 * requests to, and the REST licence API (info, connect2user, getlicense) of LicenseService. It
 * listens on 127.0.0.1 only and refuses every request, never sending a license: GetLicense gets the
 * dialog XML that DialogParser reads, with the "error" property set and a dialog saying so; every
 * other path gets HTTP 403 with a JSON "message", which RestClient turns into its error.
 */
public class LicenseServerStandIn implements Runnable {
    static final String REFUSAL = "Keine Lizenz: der Lizenzserver (Stand-in) lehnt jede Anfrage ab.";

    private final ServerSocket socket;
    private int requests;

    private LicenseServerStandIn() throws IOException {
        socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts a server on a free loopback port. */
    public static LicenseServerStandIn start() throws IOException {
        LicenseServerStandIn server = new LicenseServerStandIn();
        Thread thread = new Thread(server, "LicenseServerStandIn");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** The base URL to give the app's server setting, e.g. http://127.0.0.1:40123 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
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
        boolean chunked = false;
        int length = 0;
        for (String header = readLine(in); header.length() > 0; header = readLine(in)) {
            String lower = header.toLowerCase();
            if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(lower.substring(15).trim());
            } else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
                chunked = true;
            }
        }
        if (chunked) {
            for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0;
                    size = Integer.parseInt(readLine(in).trim(), 16)) {
                skip(in, size);
                readLine(in);
            }
            readLine(in);
        } else {
            skip(in, length);
        }
        synchronized (this) {
            requests++;
        }

        String path = requestLine.split(" ").length > 1 ? requestLine.split(" ")[1] : "";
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
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Forbidden") + "\r\n"
                + "Content-Type: " + type + "; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(bytes);
        out.flush();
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

    private static void skip(InputStream in, int count) throws IOException {
        for (int i = 0; i < count && in.read() != -1; i++) {
        }
    }
}
