/*
 * Launcher for the loopback replacements of the app's outside servers (backend, model storage,
 * Drive), and the HTTP plumbing they share. startAll starts the three and sets the system
 * properties the app reads: jalnono.backend.url, jalnono.models.url, jalnono.drive.url.
 */
package com.jalnono.stubs.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

public class LocalServers {

    public static ModelStorageServer models;
    public static BackendServer backend;
    public static DriveServer drive;

    /**
     * Starts the model storage on dataRoot/models, the backend on dataRoot/backend and Drive on a
     * new temporary folder. The app reads the URLs into constants when their classes load, so this
     * runs once per JVM, before the app starts; later calls keep the running servers.
     */
    public static synchronized void startAll(File dataRoot) throws IOException {
        if (backend != null)
            return;
        models = ModelStorageServer.start(new File(dataRoot, "models"));
        backend = BackendServer.start(new File(dataRoot, "backend"), models);
        drive = DriveServer.start(Files.createTempDirectory("drive").toFile());
        System.setProperty("jalnono.models.url", models.getBaseUrl());
        System.setProperty("jalnono.backend.url", backend.getBaseUrl());
        System.setProperty("jalnono.drive.url", drive.getRootUrl());
    }

    /** A server on a free loopback port; an exception in the handler answers 500. */
    static HttpServer create(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception ex) {
                send(exchange, 500, String.valueOf(ex).getBytes(StandardCharsets.UTF_8), "text/plain");
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static String rootUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The request body, unzipped when the client sent it gzip-encoded (the Drive client does). */
    static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    static void send(HttpExchange exchange, int code, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            exchange.getResponseBody().write(body);
    }

    static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }
}
