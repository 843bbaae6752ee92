/*
 * Base for the Robolectric tests. Before each test it builds a resumed Activity, a Host whose
 * event sink drops everything, and a docPath under the temp folder. Tests reach the plug-in only
 * through Host.call and collect replies in Replies. call asserts that exactly one reply arrived by
 * the time the method returned, so it suits one-shot methods; listen keeps the collector for
 * listeners that reply many times. Downloads are awaited by polling the record's state every 10 ms
 * for up to ten seconds.
 */
package com.garviren.tencentvodplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.authserver.AuthServer;
import com.garviren.tencentvodplayer.example.Host;
import com.tencent.rtmp.ITXVodPlayListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins the plug-in as the host does, through the example's Host, and records the replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestSupport {
    /**
     * The message that assertRefused and the server-auth tests expect alongside code 110.
     */
    static final String NOT_REGISTERED = "您未注册sdktoken平台应用, 请先开通";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Activity activity;
    Host host;
    String docPath;

    /** Every reply a callback gets, in order. */
    static class Replies extends CopyOnWriteArrayList<JSONObject> implements UniJSCallback {
        @Override
        public void invoke(Object data) {
            // A reply that is not a JSONObject fails the test with ClassCastException.
            add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            add((JSONObject) data);
        }
    }

    @Before
    public void startHost() {
        this.activity = Robolectric.buildActivity(Activity.class).setup().get();
        this.host = new Host(this.activity, (type, params) -> { });
        // Only the path is fixed here; initCreatesDocPath shows that init creates the folder.
        this.docPath = this.tmp.getRoot() + "/doc";
    }

    Replies listen(Object target, String method, String json) throws Exception {
        Replies replies = new Replies();
        this.host.call(target, method, JSON.parseObject(json), replies);
        return replies;
    }

    /** The one reply of a call. */
    JSONObject call(Object target, String method, String json) throws Exception {
        Replies replies = listen(target, method, json);
        // Replies that arrive after the method returns are missed, so this suits only methods that
        // answer before returning.
        assertEquals(method + " replies once", 1, replies.size());
        return replies.get(0);
    }

    static void assertStatus(JSONObject reply) {
        assertEquals(reply.toJSONString(), Boolean.TRUE, reply.get("status"));
    }

    static void assertCode(int code, String msg, JSONObject reply) {
        assertEquals(code, reply.getIntValue("code"));
        assertEquals(msg, reply.getString("msg"));
    }

    /** init with isServerAuth, asked of the auth server's stand-in, which refuses. */
    JSONObject initWithServerAuth(Object target, String json) throws Exception {
        AuthServer server = AuthServer.start();
        // The property is set before init so its auth request reaches this server. The finally
        // block clears it and stops the server, so later calls find no server and get no.
        System.setProperty("ryvodplayer.server", server.baseUrl());
        try {
            JSONObject options = JSON.parseObject(json);
            // Put after parsing, so these values override any in the given json.
            options.put("isServerAuth", true);
            options.put("appId", "app");
            return call(target, "init", options.toJSONString());
        } finally {
            System.clearProperty("ryvodplayer.server");
            server.stop();
        }
    }

    /**
     * The .invalid domain never resolves, so no licence can actually be fetched.
     */
    static final String LICENCE = "'licence':{'url':'https://licence.invalid/vod.licence','key':'key'}";
    static final String RECT = "'rect':{'x':0,'y':0,'w':32,'h':18}";

    String initOptions() {
        return "{" + LICENCE + ",'docPath':'" + this.docPath + "'}";
    }

    RYVodPlayer initPlayer() throws Exception {
        assertStatus(call(this.host.player, "init", initOptions()));
        return this.host.player;
    }

    RelativeLayout container() {
        // The view with id container inside the player's content view.
        return this.activity.findViewById(R.id.container);
    }

    /** The listener the SDK holds, through which it delivers events. */
    static ITXVodPlayListener sdkListener(RYVodPlayer player) throws Exception {
        // Reads private fields (mPlayer, then the SDK player's listener); renaming either breaks
        // this with NoSuchFieldException.
        Field playerField = RYVodPlayer.class.getDeclaredField("mPlayer");
        playerField.setAccessible(true);
        Object sdkPlayer = playerField.get(player);
        Field listenerField = sdkPlayer.getClass().getDeclaredField("listener");
        listenerField.setAccessible(true);
        return (ITXVodPlayListener) listenerField.get(sdkPlayer);
    }

    RYVodDownloader initDownloader() throws Exception {
        assertStatus(call(this.host.downloader, "init", "{'docPath':'" + this.docPath + "'}"));
        // Downloads then land in docPath/dl.
        assertStatus(call(this.host.downloader, "setDownloadPath", "{'path':'/dl'}"));
        return this.host.downloader;
    }

    /** A file of real bytes, given as its file url. */
    String source(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Bytes cycle through 0 to 250, so a shifted or truncated copy fails the byte
            // comparison.
            bytes[i] = (byte) (i % 251);
        }
        File file = new File(this.tmp.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file.toURI().toString();
    }

    /** Starts the download and waits for it to end. */
    JSONObject download(String url) throws Exception {
        JSONObject reply = call(this.host.downloader, "startDownloadWithUrl", "{'url':'" + url + "','userName':'u'}");
        awaitEnded(url);
        return reply;
    }

    JSONObject awaitEnded(String url) throws Exception {
        return await(() -> {
            JSONObject info = call(this.host.downloader, "getDownloadMediaInfoWithUrl", "{'url':'" + url + "'}").getJSONObject("mediaInfo");
            // State 3 or more counts as ended: the error case stops at 3 and a finished one at 4.
            return info.getIntValue("downloadState") >= 3 ? info : null;
        });
    }

    /** The types of the events about the url, once the last one has come. */
    static List<String> eventTypes(Replies events, String url, String last) throws Exception {
        return await(() -> {
            List<String> types = new ArrayList<String>();
            for (JSONObject event : events) {
                // Replies without eventType, such as status replies, are skipped, and only this
                // url's events count.
                if (event.containsKey("eventType") && url.equals(event.getJSONObject("mediaInfo").getString("url"))) {
                    types.add(event.getString("eventType"));
                }
            }
            // null makes await keep polling.
            return types.contains(last) ? types : null;
        });
    }

    /** Waits up to ten seconds for what find finds. */
    static <T> T await(Callable<T> find) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T found;
        while ((found = find.call()) == null) {
            // Checked only after a null result, so find always runs at least once. The test fails
            // with "timed out" after ten seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        return found;
    }

    void assertRefused(Object target, String... methods) throws Exception {
        for (String method : methods) {
            // Each method is sent options holding only a rect and must refuse with 110.
            assertCode(110, NOT_REGISTERED, call(target, method, "{" + RECT + "}"));
        }
    }
}
