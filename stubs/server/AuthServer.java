// Stand-in of the auth server that RequestHelper.HOST names, which can't be had here. JDK only; users kept in memory.
// Run: java stubs/server/AuthServer.java [port] [secret]   (listens on 127.0.0.1, POST /auth)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthServer {

    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");

    /** The secret that requests are signed with, as RequestHelper.SECRET. */
    public volatile String secret;
    /** User id by idfa and bundle id, for action 10. */
    private final Map<String, String> visitors = new ConcurrentHashMap<>();
    private final Set<String> users = ConcurrentHashMap.newKeySet();
    /** User id by bundle id, stype and account. */
    private final Map<String, String> bindings = new ConcurrentHashMap<>();
    /** When each user was last reported alive (action 50). */
    public final Map<String, Long> alive = new ConcurrentHashMap<>();

    public AuthServer(String secret) {
        this.secret = secret;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 21212;
        HttpServer server = new AuthServer(args.length > 1 ? args[1] : "YOUR_AUTH_SIGN_SECRET").start(port);
        System.out.println("auth server on http://127.0.0.1:" + server.getAddress().getPort() + "/auth");
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/auth", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String nonce = exchange.getRequestHeaders().getFirst("X-User-Nonce");
        String ts = exchange.getRequestHeaders().getFirst("X-User-TS");
        String answer = null;
        if (sha1(body + nonce + ts + secret).equals(exchange.getRequestHeaders().getFirst("X-User-SN"))) {
            answer = answer(parse(body));
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 403 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to a signed request, or null when it is refused. */
    private String answer(Map<String, String> req) {
        String account = req.get("bundleid") + "\n" + req.get("stype") + "\n" + req.get("saccount");
        switch (String.valueOf(req.get("action"))) {
            case "10":
                return visitors.computeIfAbsent(req.get("idfa") + "\n" + req.get("bundleid"), k -> newUser());
            case "11":
                return newUser();
            case "20":
                return bindings.computeIfAbsent(account, k -> req.get("userid"));
            case "21":
                return bindings.getOrDefault(account, "");
            case "30":
                return users.contains(req.get("check_userid")) ? "1" : "0";
            case "50":
                alive.put(req.get("userid"), System.currentTimeMillis());
                return "";
            default:
                return null;
        }
    }

    private String newUser() {
        String userid = UUID.randomUUID().toString();
        users.add(userid);
        return userid;
    }

    /** The string fields of a flat JSON object. */
    private static Map<String, String> parse(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            fields.put(m.group(1), ESCAPE.matcher(m.group(2)).replaceAll(e -> Matcher.quoteReplacement(unescape(e.group(1)))));
        }
        return fields;
    }

    private static String unescape(String escape) {
        if (escape.length() > 1) {
            return String.valueOf((char) Integer.parseInt(escape.substring(1), 16));
        }
        int i = "bfnrt".indexOf(escape);
        return i < 0 ? escape : "\b\f\n\r\t".substring(i, i + 1);
    }

    private static String sha1(String content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
