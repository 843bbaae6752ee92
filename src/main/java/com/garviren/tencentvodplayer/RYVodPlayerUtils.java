package com.garviren.tencentvodplayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the plug-in's auth server, whose base url is the system property ryvodplayer.server
 * (unset by default). Each call POSTs its params as JSON and blocks, so callers stay off the UI
 * thread. The server answers {status: true, ...} for yes and {code, msg} for no.
 */
public class RYVodPlayerUtils {
    public static RYVodPlayerUtils instance = null;
    private static final String SERVER_PROPERTY = "ryvodplayer.server";

    public static RYVodPlayerUtils getInstance() {
        if (instance == null) {
            instance = new RYVodPlayerUtils();
        }
        return instance;
    }

    /**
     * 校验是否开通, A refusal, a bad reply, a network failure or no server all mean no.
     */
    public boolean checkAuth(String path, JSONObject params) {
        JSONObject reply = this.post(path, params);
        // getBooleanValue is false when status is missing, so a {code, msg} reply counts as no.
        return reply != null && reply.getBooleanValue("status");
    }

    /**
     * 获取pSign, null when the server gives none.
     */
    public String getPSign(String path, JSONObject params) {
        JSONObject reply = this.post(path, params);
        // getString gives null when pSign is missing.
        return reply == null ? null : reply.getString("pSign");
    }

    private JSONObject post(String path, JSONObject params) {
        String server = System.getProperty(SERVER_PROPERTY);
        // With no server set, no connection is attempted.
        if (server == null || server.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            // Ten seconds each for connect and read, so one call can block for about twenty
            // seconds.
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // HttpURLConnection throws IOException here on an error status (400 and up), so those
            // replies also count as no.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            Object reply = JSON.parse(body.toString("UTF-8"));
            // A body that parses to an array or a scalar counts as no.
            return reply instanceof JSONObject ? (JSONObject) reply : null;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
