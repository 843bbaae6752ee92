// Stand-in for the plug-in maker's auth server, which can't be had. It listens on 127.0.0.1 and
// refuses every request, whatever it is sent: {code, msg}, never {status: true}.
package com.garviren.authserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AuthServer {
    private static final byte[] REFUSAL = "{\"code\":403,\"msg\":\"app not registered\"}".getBytes(StandardCharsets.UTF_8);
    private final HttpServer server;

    private AuthServer(HttpServer server) {
        this.server = server;
    }

    // on a free port of 127.0.0.1
    public static AuthServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                while (in.read() != -1) {
                    // the request is read and ignored
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, REFUSAL.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(REFUSAL);
            }
        });
        server.start();
        return new AuthServer(server);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }
}
