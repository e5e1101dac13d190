/*
 * Stand-in for the static file server of the hot fix, from which ConfigDownloader fetches the fix
 * config (PassportUrls.staticConfigUrl) and the dex files it names. It serves the files a test
 * publishes, with Last-Modified, If-Modified-Since (304) and a Content-Length equal to the body.
 * A test may have a file sent chunked (no Content-Length) or cut off halfway, as a dropped
 * connection leaves it.
 */
package com.jaldanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class StaticFileStub implements HttpHandler {

    private final StubServer server;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** path → last modification, in whole seconds as HTTP dates carry them */
    private final Map<String, Long> modified = new HashMap<String, Long>();
    private final Map<String, Integer> downloads = new HashMap<String, Integer>();
    private final Map<String, Delivery> deliveries = new HashMap<String, Delivery>();

    /** How a file's body is sent. */
    public enum Delivery { WHOLE, CHUNKED, CUT }

    StaticFileStub(StubServer server) {
        this.server = server;
    }

    // ---- for tests

    /**
     * Serves bytes under path (e.g. "/sdkfix/sdk.DynamicConfig.xml"), modified now; publishing
     * again replaces the file. Returns its URL.
     */
    public synchronized String publish(String path, byte[] bytes) {
        files.put(path, bytes.clone());
        // Once a second has passed, so that a replaced file is newer than what a client stored.
        long now = System.currentTimeMillis() / 1000;
        Long old = modified.get(path);
        modified.put(path, old != null && old >= now ? old + 1 : now);
        return server.getStaticUrl() + path;
    }

    /** Sends path's body this way from now on (WHOLE unless set). */
    public synchronized void setDelivery(String path, Delivery delivery) {
        deliveries.put(path, delivery);
    }

    /** How many times path was answered with 200 (its body sent). */
    public synchronized int getDownloadCount(String path) {
        Integer count = downloads.get(path);
        return count == null ? 0 : count;
    }

    // ---- HTTP

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = StubServer.subPath(exchange);
        byte[] body = files.get(path);
        if (body == null) {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long lastModified = modified.get(path);
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(ZonedDateTime.ofInstant(Instant.ofEpochSecond(lastModified), ZoneOffset.UTC)));
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                if (ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= lastModified) {
                    exchange.sendResponseHeaders(304, -1);
                    exchange.close();
                    return;
                }
            } catch (RuntimeException e) {
                // an unreadable date: answer the file
            }
        }
        downloads.put(path, getDownloadCount(path) + 1);
        String type = path.endsWith(".xml") ? "text/xml;charset=UTF-8" : "application/octet-stream";
        Delivery delivery = deliveries.getOrDefault(path, Delivery.WHOLE);
        if (delivery == Delivery.WHOLE) {
            StubServer.send(exchange, 200, type, body);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // 0 asks for chunked encoding; a cut body announces its whole length and stops halfway.
        exchange.sendResponseHeaders(200, delivery == Delivery.CHUNKED ? 0 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (delivery == Delivery.CHUNKED) {
            out.write(body);
            out.close();
        } else {
            out.write(body, 0, body.length / 2);
            out.flush();
            // the server closes the connection of a handler that fails
            throw new IOException("cut off");
        }
    }
}
