/*
 * Runs an in-process HTTP server on a free local port. Each answer call registers a path and its
 * fixed reply, and each handled request overwrites the public fields so a test can read what the
 * last request sent.
 */
package com.jalnono;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Test helper for the libraries: a local HTTP server that answers fixed bodies and records the
 * last request it got.
 */
public final class LocalServer {

    private final HttpServer server;
    /**
     * These are volatile because the server's handler thread writes them and the test thread reads
     * them.
     */
    public volatile String method, query, body, authorization, contentType;

    public LocalServer() {
        try {
            // Port 0 lets the system choose a free port, which url() reads back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.start();
    }

    /** Answers path with the body; with a user, only requests that bring its basic auth. */
    public LocalServer answer(String path, String type, String body) {
        return answer(path, type, body.getBytes(StandardCharsets.UTF_8), null);
    }

    public LocalServer answer(String path, String type, byte[] bytes, String basicAuth) {
        server.createContext(path, ex -> {
            method = ex.getRequestMethod();
            query = ex.getRequestURI().getRawQuery();
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            // basicAuth is the encoded credentials without the "Basic " prefix. The request is
            // still recorded above, then refused with a 401 and no body (-1).
            if (basicAuth != null && !("Basic " + basicAuth).equals(authorization)) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"test\"");
                ex.sendResponseHeaders(401, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            // The content length is sent up front, so the body must be exactly these bytes.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
