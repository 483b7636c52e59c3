package fendelor.contacts;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the NMS web service, to which NmsService.sendRequest posts web messages: a POST
 * with the header "NMS: Ape@map" and the message in further headers (NmsMessage.getParameters).
 * It listens on 127.0.0.1 only. Its URL is what a web message's address (the recipient field of
 * the message form, or a template's address) is set to. Every NMS post is kept, as its headers
 * with lower-case names, and answered 200; any other request gets 400.
 */
public class NmsWebServiceStandIn implements HttpHandler {
    private final HttpServer server;
    private final List<Map<String, String>> received = new ArrayList<Map<String, String>>();

    private NmsWebServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
    }

    /** Starts a server on a free loopback port. */
    public static NmsWebServiceStandIn start() throws IOException {
        NmsWebServiceStandIn standIn = new NmsWebServiceStandIn();
        standIn.server.start();
        return standIn;
    }

    /** The address to give a web message, e.g. http://127.0.0.1:40123/nms */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/nms";
    }

    /** The NMS posts received so far, oldest first. */
    public synchronized List<Map<String, String>> getReceived() {
        return new ArrayList<Map<String, String>>(received);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream body = exchange.getRequestBody();
        while (body.read() != -1) {
        }
        int status = 400;
        if ("POST".equals(exchange.getRequestMethod())
                && "Ape@map".equals(exchange.getRequestHeaders().getFirst("NMS"))) {
            Map<String, String> headers = new TreeMap<String, String>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            synchronized (this) {
                received.add(headers);
            }
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
