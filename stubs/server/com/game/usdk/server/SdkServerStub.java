package com.game.usdk.server;

import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's servers (the game's own servers, not rebuilt here), for the tests: the SDK
 * server's verify, order and event endpoints and the pay server's delivery check, over HTTPS on
 * 127.0.0.1:443 with the key in vendor.jks. The test JVM maps sdk.vendor.example and
 * pay.vendor.example to this machine (the hosts file beside this folder) and trusts vendor.jks.
 * Verify answers a user made from the posted token and refuses an empty one; order makes a new
 * order; the delivery check accepts a correctly signed request for an order it made; event
 * accepts. Every request is kept, with its path, for the test to read.
 */
public class SdkServerStub {
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    public final Set<String> orders = ConcurrentHashMap.newKeySet();
    private HttpsServer server;

    public void start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public long count(String pathPart) {
        return requests.stream().filter(request -> request.get("path").contains(pathPart)).count();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> request = new TreeMap<>(params);
        request.put("path", path);
        requests.add(request);
        JSONObject reply = new JSONObject();
        try {
            if (path.endsWith("/verify")) {
                String token = params.getOrDefault("ptoken", "");
                reply.put("code", token.isEmpty() ? 1 : 0).put("msg", token.isEmpty() ? "token invalid" : "ok");
                reply.put("data", new JSONObject().put("uid", CommonUtils.getMd5EncryptionStr(token).substring(0, 10)).put("token", token));
            } else if (path.endsWith("/order")) {
                String orderId = "SDK" + System.nanoTime();
                orders.add(orderId);
                JSONObject serverData = new JSONObject().put("orderAmount", "" + Integer.parseInt(params.get("money")) * 100)
                        .put("vivoSignature", CommonUtils.getMd5EncryptionStr(orderId).toLowerCase())
                        .put("notifyUrl", "https://pay.vendor.example/notify/vivo");
                reply.put("code", 0).put("data", new JSONObject().put("orderId", orderId).put("serverData", serverData));
            } else if (path.contains("/pay_to_game/")) {
                boolean accepted = signOf(params).equals(params.get("sign")) && orders.contains(params.get("cpOrderNumber"));
                reply.put("code", accepted ? 0 : 1).put("msg", accepted ? "ok" : "refused");
            } else {
                reply.put("code", 0);
            }
        } catch (Exception e) {
            reply = new JSONObject();
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * The pay server's rule: sorted key=value& of every field but sign, then the MD5 of the key.
     */
    private static String signOf(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().equals("sign")) {
                text.append(param.getKey()).append('=').append(param.getValue()).append('&');
            }
        }
        text.append(CommonUtils.getMd5EncryptionStr("YOUR_SIGN_KEY"));
        return CommonUtils.getMd5EncryptionStr(text.toString()).toLowerCase();
    }
}
