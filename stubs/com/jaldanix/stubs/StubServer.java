/*
 * Stand-in for the SDK's servers: the account server ("passport"), the pay server and the static
 * file server of the hot fix. One HTTPS server on 127.0.0.1 hosts all three, each under its own
 * root: /api (PassportUrls.baseUrl), /pay (PayConstants.HOST) and /static (the hot-fix files).
 */
package com.jaldanix.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the three stand-ins on one port. The TLS key comes from the PKCS12 keystore named by
 * jaldanix.stubs.keystore (else javax.net.ssl.trustStore, else target/stubs-tls.p12) with the
 * password jaldanix.stubs.keystore.password (else javax.net.ssl.trustStorePassword, else
 * "changeit").
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8443;

    private static final Gson GSON = new Gson();

    private final PassportStub passport = new PassportStub(this);
    private final PayStub pay = new PayStub(passport);
    private final StaticFileStub files = new StaticFileStub(this);

    private HttpsServer server;
    private ExecutorService executor;

    /**
     * Starts serving on 127.0.0.1; port 0 picks a free port.
     */
    public synchronized void start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/api", passport);
        server.createContext("/pay", pay);
        server.createContext("/static", files);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for PassportUrls.baseUrl, e.g. https://127.0.0.1:8443/api. */
    public String getPassportUrl() {
        return "https://127.0.0.1:" + getPort() + "/api";
    }

    /** The value for PayConstants.HOST, e.g. https://127.0.0.1:8443/pay. */
    public String getPayHost() {
        return "https://127.0.0.1:" + getPort() + "/pay";
    }

    /**
     * The root of the published files. It names the host "localhost": the hot fix downloads with
     * Apache HttpClient, whose host name check reads DNS names only.
     */
    public String getStaticUrl() {
        return "https://localhost:" + getPort() + "/static";
    }

    /** The address PassportUrls.staticConfigUrl takes from getSdkProperties. */
    public String getFixConfigUrl() {
        return getStaticUrl() + "/sdkfix/sdk.DynamicConfig.xml";
    }

    public PassportStub getPassport() {
        return passport;
    }

    public PayStub getPay() {
        return pay;
    }

    public StaticFileStub getFiles() {
        return files;
    }

    /**
     * The system properties that point the SDK at this server. They are read when PassportUrls
     * and PayConstants load, so they must be set before.
     */
    public Map<String, String> getSdkProperties() {
        Map<String, String> properties = new LinkedHashMap<String, String>();
        properties.put("jaldanix.passport.url", getPassportUrl());
        properties.put("jaldanix.pay.host", getPayHost());
        properties.put("jaldanix.fix.config.url", getFixConfigUrl());
        return properties;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("jaldanix.stubs.keystore",
                System.getProperty("javax.net.ssl.trustStore", "target/stubs-tls.p12"));
        char[] password = System.getProperty("jaldanix.stubs.keystore.password",
                System.getProperty("javax.net.ssl.trustStorePassword", "changeit")).toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Usage: StubServer [port [clientId clientSecret]]. Starts on 127.0.0.1 (default port 8443) and
     * prints the system properties to pass to the SDK.
     */
    public static void main(String[] args) throws Exception {
        StubServer stubs = new StubServer();
        stubs.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (args.length > 2) {
            stubs.getPassport().registerClient(args[1], args[2]);
        }
        System.out.println("Stand-ins listening on 127.0.0.1:" + stubs.getPort() + "; pass to the SDK:");
        for (Map.Entry<String, String> e : stubs.getSdkProperties().entrySet()) {
            System.out.println("-D" + e.getKey() + "=" + e.getValue());
        }
        System.out.println("and trust the keystore with -Djavax.net.ssl.trustStore=<path> -Djavax.net.ssl.trustStorePassword=<password>");
    }

    // ---- helpers shared by the stand-ins

    static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * The query parameters, plus the form parameters of a url-encoded body.
     */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(readBody(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseQuery(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Sends the whole body with a fixed Content-Length (never chunked).
     */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Sends the envelope {"code", "msg", "data"}. */
    static void sendJson(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("data", data);
        send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    static void sendHtml(HttpExchange exchange, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body>"
                + body + "</body></html>";
        send(exchange, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The path below a context root, e.g. "/acc/login" for "/api/acc/login". */
    static String subPath(HttpExchange exchange) {
        return exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
    }
}
