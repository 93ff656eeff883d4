// Stand-in for the sign-in server (the server endpoint and UAA): a plain OAuth2 server with the
// accounts of accounts.properties, so that the harness and the tests can run. Not the real service.
// Run from the project folder: java stubs/signin/SignInServer.java PORT [PKCS12_KEY_STORE]
package signin;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignInServer {

    private static final SecureRandom random = new SecureRandom();
    private static final Properties accounts = new Properties();
    // one-time code -> client, redirect URI, user
    private static final Map<String, String[]> codes = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
    }

    public static HttpServer start(int port, String keyStore) throws Exception {
        try (InputStream in = new FileInputStream("stubs/signin/accounts.properties")) {
            accounts.load(in);
        }
        InetSocketAddress address = new InetSocketAddress(port);
        HttpServer server = keyStore == null ? HttpServer.create(address, 0) : HttpsServer.create(address, 0);
        if (keyStore != null) {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File(keyStore), "changeit".toCharArray()), "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl));
        }
        server.createContext("/", SignInServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery() + "&"
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = form.get("username");
        boolean knownUser = form.containsKey("password") && form.get("password").equals(accounts.getProperty("user." + user));
        if (path.equals("/oauth/authorize")) {
            boolean knownClient = accounts.containsKey("client." + form.get("client_id"));
            // Any known client gets the sign-in page here for whatever redirect_uri it sends, and
            // response_type is ignored, whereas UAA accepts only redirect URIs registered for that
            // client.
            send(exchange, knownClient ? 200 : 400, knownClient ? loginPage(form, "") : "unknown client");
        } else if (path.equals("/login") && knownUser) {
            String code = randomToken();
            codes.put(code, new String[] {form.get("client_id"), form.get("redirect_uri"), user});
            exchange.getResponseHeaders().add("Location", form.get("redirect_uri") + "?code=" + code);
            sendSession(exchange, 302, "");
        } else if (path.equals("/login")) {
            send(exchange, 200, loginPage(form, "<p>Wrong username or password.</p>"));
        } else if (path.equals("/oauth/token")) {
            String client = clientOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String[] grant = codes.remove(String.valueOf(form.get("code")));
            if (client == null) {
                send(exchange, 401, "{\"error\":\"invalid_client\"}");
            } else if ("password".equals(form.get("grant_type"))) {
                if (knownUser) {
                    sendToken(exchange, user);
                } else {
                    send(exchange, 401, "{\"error\":\"unauthorized\"}");
                }
            } else if (grant == null || !grant[0].equals(client) || !grant[1].equals(form.get("redirect_uri"))) {
                send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            } else {
                sendToken(exchange, grant[2]);
            }
        } else {
            send(exchange, 200, "<html><body><h1>Signed in</h1></body></html>");
        }
    }

    // The client whose id and secret the Basic authorization header carries, else null.
    private static String clientOf(String authorization) {
        for (String key : accounts.stringPropertyNames()) {
            String client = key.substring(key.indexOf('.') + 1);
            String pair = client + ":" + accounts.getProperty(key);
            if (key.startsWith("client.") && ("Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8))).equals(authorization)) {
                return client;
            }
        }
        return null;
    }

    private static String loginPage(Map<String, String> form, String notice) {
        return "<html><body><h1>Sign in</h1>" + notice + "<form method='post' action='/login'>"
                + "<p>Username <input name='username'></p><p>Password <input type='password' name='password'></p>"
                + "<input type='hidden' name='client_id' value='" + form.get("client_id") + "'>"
                + "<input type='hidden' name='redirect_uri' value='" + form.get("redirect_uri") + "'>"
                + "<p><input type='submit' value='Sign in'></p></form></body></html>";
    }

    private static void sendToken(HttpExchange exchange, String user) throws IOException {
        // The access token here is a random opaque string, and the reply has no expires_in or
        // scope, unlike UAA, which issues a signed JWT and reports its lifetime and scopes.
        sendSession(exchange, 200, "{\"access_token\":\"" + randomToken() + "\",\"token_type\":\"bearer\",\"user_name\":\"" + user + "\"}");
    }

    private static void sendSession(HttpExchange exchange, int status, String body) throws IOException {
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + randomToken() + "; Path=/");
        send(exchange, status, body);
    }

    private static String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", body.startsWith("{") ? "application/json" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
