/*
 * Stand-in for the maker's cloud platform (the account, device, message and parking servers the app
 * reaches on port 8080, and the XML-RPC message service on port 2154). Not the maker's code: a small
 * in-memory server written from the app's callers. Every answer is computed from stubs/cloudserver/data.json
 * and from what users did; SMS codes, captcha codes and mails are printed on the console.
 * Start it alone with main(), or in-process with CloudServer.start().
 */
package cloudserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.xmlrpc.WebServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class CloudServer {

    public static final int HTTP_PORT = 8080;
    public static final int XMLRPC_PORT = 2154;

    /** One request as the handlers see it. */
    static class Request {
        String method;
        String path;
        String body;
        Headers headers;
        /** The request's JSON, taken from the body or, for DELETE, from the header "unbind". */
        Object json;
        /** Extra response headers (Set-Cookie). */
        final Map<String, String> replyHeaders = new HashMap<String, String>();

        JSONObject obj() {
            return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
        }

        String cookie(String name) {
            String all = headers.getFirst("Cookie");
            if (all == null) return null;
            for (String part : all.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }
    }

    /** A handler's answer: JSON, or raw bytes (the captcha image). */
    interface Route {
        Object handle(Request request) throws Exception;
    }

    static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** Every SMS, mail and captcha code printed so far, oldest first. */
    public static final List<String> SENT = new CopyOnWriteArrayList<String>();
    private static final Map<String, Route> routes = new HashMap<String, Route>();
    /** Routes that ask for HTTP Digest (the ones the app reaches through commons-httpclient). */
    private static final Set<String> digestRoutes = ConcurrentHashMap.newKeySet();
    private static final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private static boolean started;
    private static HttpServer http;
    private static WebServer xmlrpc;

    static void route(String method, String path, boolean digest, Route route) {
        routes.put(method + " " + path, route);
        if (digest) digestRoutes.add(method + " " + path);
    }

    /** Starts both servers once; a later call, or a call from another class loader, leaves them running. */
    public static synchronized void start() throws IOException {
        if (started) return;
        started = true;
        Store.load();
        Accounts.register();
        Devices.register();
        Messages.register();
        try {
            http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 0);
        } catch (BindException e) {
            System.out.println("[cloud] port " + HTTP_PORT + " is taken: the stand-in server is already running");
            return;
        }
        http.createContext("/", CloudServer::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        xmlrpc = new WebServer(XMLRPC_PORT);
        xmlrpc.addHandler("messageService", new Messages.MessageService());
        xmlrpc.start();
        System.out.println("[cloud] HTTP on port " + HTTP_PORT + ", XML-RPC on port " + XMLRPC_PORT);
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) System.setProperty("cloudserver.data", args[0]);
        start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.headers = exchange.getRequestHeaders();
        request.body = read(exchange.getRequestBody());
        String key = request.method + " " + request.path;
        Route route = routes.get(key);
        if (route == null) route = routes.get(key.substring(0, key.lastIndexOf('/') + 1) + "*");
        int code = 200;
        Object answer;
        try {
            if (route == null) {
                code = 404;
                answer = new JSONObject().put("status", 0).put("result", "no such service");
            } else if (digestRoutes.contains(key) && !digestOk(request)) {
                String nonce = UUID.randomUUID().toString().replace("-", "");
                nonces.add(nonce);
                exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"" + Store.realm()
                        + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5");
                code = 401;
                answer = new JSONObject().put("status", 0).put("result", "unauthorized");
            } else {
                String text = request.method.equals("DELETE") ? request.headers.getFirst("unbind") : request.body;
                text = text == null ? "" : text.trim();
                request.json = text.startsWith("[") ? new JSONArray(text) : text.startsWith("{") ? new JSONObject(text) : null;
                answer = route.handle(request);
            }
        } catch (Exception e) {
            code = 400;
            answer = "{\"status\":0,\"result\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (answer instanceof Raw) {
            type = ((Raw) answer).type;
            bytes = ((Raw) answer).bytes;
        } else {
            bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[cloud] " + key + " -> " + code + (answer instanceof Raw ? " " + type : " " + answer));
        for (Map.Entry<String, String> h : request.replyHeaders.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** RFC 2617 Digest with qop=auth against the data file's service credentials and a nonce this server gave. */
    private static boolean digestOk(Request request) throws Exception {
        String header = request.headers.getFirst("Authorization");
        if (header == null || !header.startsWith("Digest ")) return false;
        Map<String, String> p = new HashMap<String, String>();
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header.substring(7));
        while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        String uri = p.get("uri");
        if (!Store.digestUser().equals(p.get("username")) || !nonces.contains(p.get("nonce"))
                || uri == null || !uri.split("\\?")[0].equals(request.path)) return false;
        String ha1 = md5(p.get("username") + ":" + p.get("realm") + ":" + Store.digestPassword());
        String ha2 = md5(request.method + ":" + uri);
        String expected = "auth".equals(p.get("qop"))
                ? md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2)
                : md5(ha1 + ":" + p.get("nonce") + ":" + ha2);
        return Store.realm().equals(p.get("realm")) && expected.equals(p.get("response"));
    }

    /** Prints an SMS, mail or captcha code this server "sends", and keeps it in SENT. */
    static void send(String line) {
        SENT.add(line);
        System.out.println(line);
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
