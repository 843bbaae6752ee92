/*
 * Pins the codes and mappings the jobs answer with. A missing parameter gives 110 with a message
 * naming it. A start lacking rect or its source gives 911, and once both are present the SDK's own
 * code is passed back. The test also checks which SDK events the listener forwards, and how
 * RYVodPlayerDataModel turns front-end values and SDK lists into JSON.
 */
package com.garviren.tencentvodplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXBitrateItem;
import com.tencent.rtmp.TXTrackInfo;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

/**
 * The rules the player's jobs rest on: parameter checks, failures, event forwarding and the data
 * model's mappings.
 */
public class PlayerRulesTest extends HostTestSupport {

    @Test
    public void initChecksItsParameters() throws Exception {
        RYVodPlayer player = this.host.player;
        assertCode(110, "licence参数为必填", call(player, "init", "{'docPath':'" + this.docPath + "'}"));
        assertCode(110, "licence的url和key参数为必填", call(player, "init", "{'licence':{'url':'u'},'docPath':'" + this.docPath + "'}"));
        // This call lacks docPath as well but gets the appId message, so appId is checked before
        // docPath.
        assertCode(110, "启用isServerAuth设置时appId参数为必填", call(player, "init", "{" + LICENCE + ",'isServerAuth':true}"));
        assertCode(110, "docPath为必填项, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径", call(player, "init", "{" + LICENCE + "}"));
    }

    @Test
    public void methodsCheckTheirParameters() throws Exception {
        RYVodPlayer player = initPlayer();
        String[][] checks = {{"setStartTime", "time参数为必填"}, {"seek", "value参数为必填"},
                {"setRenderRotation", "rotation参数为必填"}, {"setRenderMode", "mode参数为必填"},
                {"setAudioPlayoutVolume", "volume参数为必填"}, {"setRate", "rate参数为必填"},
                {"setBitrateIndex", "index参数为必填"}, {"setToken", "token参数为必填"},
                {"addSubtitleSource", "url、name和mimeType参数为必填"}, {"selectTrack", "trackIndex参数为必填"},
                {"deselectTrack", "trackIndex参数为必填"}, {"setExtentOptionInfo", "extInfo参数为必填"}};
        for (String[] check : checks) {
            // Each job called with an empty object answers 110 and the message naming its
            // parameters.
            assertCode(110, check[1], call(player, check[0], "{}"));
        }
    }

    @Test
    public void startsFailWith911OrTheSdkCode() throws Exception {
        RYVodPlayer player = initPlayer();
        assertCode(911, "rect和url参数为必填", call(player, "startVodPlay", "{'url':'https://media.invalid/a.m3u8'}"));
        assertCode(911, "rect和drmBuilder参数为必填", call(player, "startPlayDrm", "{" + RECT + "}"));
        // An empty url passes the presence check, and the SDK player's -1 for an empty source
        // comes back with 播放失败.
        assertCode(-1, "播放失败", call(player, "startVodPlay", "{" + RECT + ",'url':''}"));
    }

    @Test
    public void listenerForwardsListedEventsWithTheirParam() throws Exception {
        RYVodPlayer player = initPlayer();
        Replies events = listen(player, "setVodPlayerListener", "{}");
        Bundle bundle = new Bundle();
        bundle.putString("EVT_MSG", "first frame");
        sdkListener(player).onPlayEvent(null, 2003, bundle);
        sdkListener(player).onPlayEvent(null, 1234, bundle);
        sdkListener(player).onNetStatus(null, bundle);
        // Only two replies arrive, the status reply and the 2003 event: event 1234 is not
        // forwarded and onNetStatus sends nothing.
        assertEquals(2, events.size());
        assertEquals("onRcvFirstIFrame", events.get(1).getString("eventType"));
        // The whole bundle is forwarded as param, keyed as in the SDK.
        assertEquals("first frame", events.get(1).getJSONObject("param").getString("EVT_MSG"));
    }

    @Test
    public void dataModelMapsFrontEndValues() {
        RYVodPlayerDataModel model = RYVodPlayerDataModel.getInstance();
        // Each hy mapping gives the value back when it is one the front end may send, and -911
        // otherwise: media type 4 passes and 5 fails, rotation 270 passes and 45 fails, mode 1
        // passes and 2 fails.
        assertEquals(4, model.hyMediaType(4));
        assertEquals(-911, model.hyMediaType(5));
        assertEquals(270, model.hyRenderRotation(270));
        assertEquals(-911, model.hyRenderRotation(45));
        assertEquals(1, model.hyRenderMode(1));
        assertEquals(-911, model.hyRenderMode(2));
        assertEquals("text/x-subrip", model.hySubtitleMimeType(0));
        assertEquals("text/vtt", model.hySubtitleMimeType(1));
        // Subtitle mime type 0 is SubRip and 1 is WebVTT; anything else gives null rather than
        // -911.
        assertNull(model.hySubtitleMimeType(2));
    }

    @Test
    public void dataModelListsAreEmptyForNullOrEmpty() {
        RYVodPlayerDataModel model = RYVodPlayerDataModel.getInstance();
        // Null and empty lists both give an empty JSONArray rather than null.
        assertEquals(new JSONArray(), model.jsTrackInfoList(null));
        assertEquals(new JSONArray(), model.jsTrackInfoList(new ArrayList<TXTrackInfo>()));
        assertEquals(new JSONArray(), model.jsBitrateItemList(null));
        TXBitrateItem item = new TXBitrateItem();
        item.index = 2;
        item.width = 1280;
        item.height = 720;
        item.bitrate = 2000;
        ArrayList<TXBitrateItem> items = new ArrayList<TXBitrateItem>();
        items.add(item);
        JSONObject js = model.jsBitrateItemList(items).getJSONObject(0);
        // Each bitrate item's fields are copied under the same names.
        assertEquals(JSON.parseObject("{'index':2,'width':1280,'height':720,'bitrate':2000}"), js);
    }

    @Test
    public void jsImageGivesNullForNoBitmapOrAFailedWrite() throws Exception {
        RYVodPlayerDataModel model = RYVodPlayerDataModel.getInstance();
        model.setPath(this.docPath);
        assertNull(model.jsImage(null, "a.png"));
        // A plain file named taken sits where the folder would be, so writing taken/a.png fails
        // and jsImage gives null instead of throwing.
        new File(this.docPath, "taken").createNewFile();
        assertNull(model.jsImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "taken/a.png"));
    }
}
