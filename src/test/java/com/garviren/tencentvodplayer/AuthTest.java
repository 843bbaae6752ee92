/*
 * Checks that RYVodPlayerUtils treats everything but a yes as no. The cases are a refusal from
 * AuthServer, an HTML body from a local HttpServer, no configured server, and a server that has
 * already stopped. Tests set ryvodplayer.server themselves, and clearServer removes it afterwards
 * so it cannot leak into the next test.
 */
package com.garviren.tencentvodplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.garviren.authserver.AuthServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * RYVodPlayerUtils answers no unless the auth server says yes.
 */
public class AuthTest {
    /**
     * fastjson accepts the single-quoted keys. Every call posts these same params.
     */
    private final JSONObject params = JSONObject.parseObject("{'appId':'app','packageName':'p','module':'vodplayer'}");

    @After
    public void clearServer() {
        System.clearProperty("ryvodplayer.server");
    }

    @Test
    public void aRefusalIsNo() throws Exception {
        AuthServer server = AuthServer.start();
        System.setProperty("ryvodplayer.server", server.baseUrl());
        try {
            assertFalse(RYVodPlayerUtils.getInstance().checkAuth("/app/vodplayer/auth", this.params));
            // A refusal carries no pSign field, so getPSign returns null.
            assertNull(RYVodPlayerUtils.getInstance().getPSign("/app/vodplayer/getpsign", this.params));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aBadReplyIsNo() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // The body mentions status true but is not a JSON object, so post returns null.
                out.write("<html>status true</html>".getBytes("UTF-8"));
            }
        });
        server.start();
        System.setProperty("ryvodplayer.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertFalse(RYVodPlayerUtils.getInstance().checkAuth("/app/vodplayer/auth", this.params));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noServerIsNo() throws Exception {
        // With the property unset, post returns null without connecting.
        assertFalse(RYVodPlayerUtils.getInstance().checkAuth("/app/vodplayer/auth", this.params));
        AuthServer gone = AuthServer.start();
        // Stopped before its url is used, so the connection fails and the I/O error means no.
        gone.stop();
        System.setProperty("ryvodplayer.server", gone.baseUrl());
        assertFalse(RYVodPlayerUtils.getInstance().checkAuth("/app/vodplayer/auth", this.params));
    }
}
