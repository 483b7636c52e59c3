package fendelor.account;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the account server (a sign-in service), on 127.0.0.1 only, with the accounts
 * kept in memory. AccountService's REST calls below ".../authenticate/": "create" (email; the new
 * account has no password yet), "login" (email, password) and "changepassword" (email, password,
 * newpassword) answer 200 with an empty body, or an error status with a JSON "message". The file
 * sync of FileSync below ".../synchronize" (op getfilelist, putfile, getfile, renamefile) keeps
 * each account's files in memory; the "user" and "password" request headers must name an
 * account, else the answer is "ERROR;...".
 */
public class AccountServerStandIn implements HttpHandler {

    private static class StoredFile {
        final byte[] data;
        final long modified;

        StoredFile(byte[] data, long modified) {
            this.data = data;
            this.modified = modified;
        }
    }

    private final HttpServer server;
    /** e-mail to password */
    private final Map<String, String> accounts = new HashMap<String, String>();
    /** e-mail to its files by path ("tracks/a.trk") */
    private final Map<String, Map<String, StoredFile>> files = new HashMap<String, Map<String, StoredFile>>();

    private AccountServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
    }

    /** Starts a server on a free loopback port. */
    public static AccountServerStandIn start() throws IOException {
        AccountServerStandIn standIn = new AccountServerStandIn();
        standIn.server.start();
        return standIn;
    }

    /** The base URL to give the app's server setting, e.g. http://127.0.0.1:40123 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String operation = path.substring(path.lastIndexOf('/') + 1);
        synchronized (this) {
            if (operation.equals("synchronize")) {
                String user = exchange.getRequestHeaders().getFirst("user");
                String password = exchange.getRequestHeaders().getFirst("password");
                if (user == null || !accounts.containsKey(user) || !accounts.get(user).equals(password)) {
                    reply(exchange, 200, "ERROR;Anmeldung fehlgeschlagen;" + user);
                } else {
                    synchronize(exchange, user, query, body);
                }
            } else {
                account(exchange, operation, query);
            }
        }
    }

    private void account(HttpExchange exchange, String operation, Map<String, String> query) throws IOException {
        String email = query.get("email");
        String password = accounts.get(email);
        if (email == null || email.length() == 0) {
            error(exchange, 400, "Keine E-Mail-Adresse angegeben!");
        } else if (operation.equals("create")) {
            if (password != null) {
                error(exchange, 409, "Das Konto " + email + " besteht bereits!");
            } else {
                accounts.put(email, "");
                reply(exchange, 200, "");
            }
        } else if (operation.equals("login") || operation.equals("changepassword")) {
            if (password == null) {
                error(exchange, 404, "Kein Konto " + email + "!");
            } else if (!password.equals(query.get("password"))) {
                error(exchange, 403, "Falsches Passwort!");
            } else {
                if (operation.equals("changepassword")) {
                    accounts.put(email, query.get("newpassword"));
                }
                reply(exchange, 200, "");
            }
        } else {
            error(exchange, 404, "Unbekannte Anfrage: " + operation);
        }
    }

    private void synchronize(HttpExchange exchange, String user, Map<String, String> query, byte[] body)
            throws IOException {
        Map<String, StoredFile> stored = files.get(user);
        if (stored == null) {
            stored = new TreeMap<String, StoredFile>();
            files.put(user, stored);
        }
        String op = query.get("op");
        String file = query.get("file");
        if ("getfilelist".equals(op)) {
            String folder = query.get("folder") + "/";
            StringBuilder list = new StringBuilder("filelist\n");
            for (Map.Entry<String, StoredFile> e : stored.entrySet()) {
                if (e.getKey().startsWith(folder)) {
                    list.append(e.getKey().substring(folder.length())).append(';').append(e.getValue().data.length)
                            .append(';').append(e.getValue().modified).append(";f\n");
                }
            }
            reply(exchange, 200, list.toString());
        } else if ("putfile".equals(op) && file != null) {
            String modified = query.get("lastmodified");
            stored.put(file, new StoredFile(body, modified != null ? Long.parseLong(modified) : System.currentTimeMillis()));
            reply(exchange, 200, "OK;" + file);
        } else if ("getfile".equals(op) && stored.containsKey(file)) {
            send(exchange, 200, "application/octet-stream", stored.get(file).data);
        } else if ("renamefile".equals(op) && stored.containsKey(file)) {
            stored.put(query.get("newfilename"), stored.remove(file));
            reply(exchange, 200, "OK;" + file);
        } else {
            reply(exchange, 404, "ERROR;Unbekannte Datei oder Anfrage;" + file);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, "application/json", ("{\"message\":\"" + message + "\"}").getBytes("UTF-8"));
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain", text.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
