/*
 * Runs the plug-in end to end from the command line, the way a uni-app page would drive it. main
 * hands the calls file to JUnit's single test through the system property example.calls. The test
 * starts an auth server, builds a Robolectric Activity wrapped in a Host, and replays each line
 * against the player or the downloader. Every reply, fired event and call error goes through print
 * as one JSON line on standard output.
 */
package com.garviren.tencentvodplayer.example;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.authserver.AuthServer;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the plug-in as the uni-app host does, under Robolectric: it reads calls from the file
 * given as its argument, one a line, "player|downloader method {json options}" or "sleep ms", and
 * prints every callback reply and every fired event as one JSON line. The auth server is its
 * stand-in on 127.0.0.1, which refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    public static void main(String[] args) {
        // This is set before runClasses because the Robolectric runner reads it as it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The test takes no arguments, so the path reaches it through a property. Starting with no
        // argument throws before anything runs.
        System.setProperty("example.calls", args[0]);
        Result result = JUnitCore.runClasses(HostExample.class);
        for (Failure failure : result.getFailures()) {
            // Failures go to stderr as stack traces, so stdout carries only the JSON lines.
            System.err.println(failure.getTrace());
        }
        // Robolectric's main thread would keep the JVM alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AuthServer authServer = AuthServer.start();
        // The property is set before the Host exists, so any call that asks for auth posts to this
        // server.
        System.setProperty("ryvodplayer.server", authServer.baseUrl());
        try {
            // setup() takes the Activity through its lifecycle to resumed, so Host's
            // setContentView lands in a live window.
            Host host = new Host(Robolectric.buildActivity(Activity.class).setup().get(),
                    (type, params) -> print("event", type, "param", params));
            for (String line : Files.readAllLines(Paths.get(System.getProperty("example.calls")), StandardCharsets.UTF_8)) {
                // At most three parts keep the JSON options whole even if they contain spaces. For
                // example, "player init {'a': 1}" gives player, init and {'a': 1}.
                String[] parts = line.trim().split("\\s+", 3);
                // After trim, a blank line splits to a single empty part. A line whose first word
                // starts with # is a comment.
                if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                    continue;
                }
                if (parts[0].equals("sleep")) {
                    // Pauses the replay so background work can run and report. "sleep" with no
                    // number throws and fails the test.
                    Thread.sleep(Long.parseLong(parts[1]));
                    continue;
                }
                String call = parts[0] + "." + parts[1];
                // Any first word other than player selects the downloader.
                Object target = parts[0].equals("player") ? host.player : host.downloader;
                // Missing options become an empty object, so methods never receive null.
                JSONObject options = parts.length > 2 ? JSON.parseObject(parts[2]) : new JSONObject();
                try {
                    host.call(target, parts[1], options, callback(call));
                } catch (InvocationTargetException e) {
                    // An exception thrown inside the plug-in method is reported by its cause. Bad
                    // JSON or other errors still end the test.
                    print("call", call, "error", e.getCause().toString());
                } catch (NoSuchMethodException e) {
                    // Raised by Host.call for an unknown name or a method without @UniJSMethod.
                    print("call", call, "error", e.getMessage());
                }
            }
            // close is reached only if every line ran without an uncaught error. The server is
            // stopped either way.
            host.close();
        } finally {
            authServer.stop();
        }
    }

    private static UniJSCallback callback(String call) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                print("call", call, "reply", data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Kept-alive replies print the same as one-shot ones.
                print("call", call, "reply", data);
            }
        };
    }

    /**
     * Synchronized so replies and events from other threads never interleave within a line.
     */
    private static synchronized void print(String kind, String name, String key, Object value) {
        // An ordered object keeps the kind first, for example
        // {"call":"player.init","reply":{...}}.
        JSONObject line = new JSONObject(true);
        line.put(kind, name);
        line.put(key, value);
        System.out.println(line.toJSONString());
    }
}
