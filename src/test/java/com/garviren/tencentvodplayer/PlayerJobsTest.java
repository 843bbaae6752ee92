/*
 * Calls each RYVodPlayer job through the call helper, which takes a job name and a JSON argument
 * string and returns the JSON reply. Each test then checks the reply, the views in the host's
 * container, or files under docPath. The TXVodPlayer beneath keeps only the loop flag, the bitrate
 * index and the subtitle tracks, and it refuses every start with -5, so only those values are read
 * back. Jobs gated by server auth are tested with a server-auth init that must succeed, followed
 * by an expected refusal.
 */
package com.garviren.tencentvodplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * One test a job of the RYVodPlayer component.
 */
public class PlayerJobsTest extends HostTestSupport {
    @Test
    public void hostViewHoldsTheContainer() {
        // The container starts empty; later tests count its children to see the player view placed
        // and removed.
        assertNotNull(container());
        assertEquals(0, container().getChildCount());
    }

    @Test
    public void initCreatesDocPath() throws Exception {
        initPlayer();
        assertTrue(new File(this.docPath).isDirectory());
    }

    @Test
    public void listenerForwardsProgressUntilRemoved() throws Exception {
        RYVodPlayer player = initPlayer();
        // Index 0 of events is the status reply to setVodPlayerListener itself; each later entry
        // is a forwarded SDK event.
        Replies events = listen(player, "setVodPlayerListener", "{}");
        assertStatus(events.get(0));
        Bundle bundle = new Bundle();
        bundle.putInt("EVT_PLAY_PROGRESS_MS", 1000);
        bundle.putInt("EVT_PLAYABLE_DURATION_MS", 5000);
        bundle.putInt("EVT_PLAY_DURATION_MS", 9000);
        // Event 2005 becomes onPlayProgress with the millisecond values renamed, not converted:
        // EVT_PLAY_PROGRESS_MS 1000 to progress, EVT_PLAYABLE_DURATION_MS 5000 to playable,
        // EVT_PLAY_DURATION_MS 9000 to duration.
        sdkListener(player).onPlayEvent(null, 2005, bundle);
        JSONObject event = events.get(1);
        assertEquals("onPlayProgress", event.getString("eventType"));
        assertEquals(5000, event.getIntValue("playable"));
        assertEquals(1000, event.getIntValue("progress"));
        assertEquals(9000, event.getIntValue("duration"));
        assertStatus(call(player, "removeVodPlayerListener", "{}"));
        // Removing must also clear the listener on the SDK player.
        assertNull(sdkListener(player));
    }

    @Test
    public void versionAndLicenceInfo() throws Exception {
        RYVodPlayer player = initPlayer();
        JSONObject version = call(player, "getSDKVersionStr", "{}");
        assertStatus(version);
        assertTrue(version.getString("version").length() > 0);
        // The licence info comes back as a plain string under license, here empty.
        assertEquals("", call(player, "getLicenceInfo", "{}").getString("license"));
    }

    @Test
    public void playUrlPlacesViewAndIsRefusedByLicence() throws Exception {
        RYVodPlayer player = initPlayer();
        assertStatus(call(player, "setStartTime", "{'time':5}"));
        // The start is refused with -5 and the licence message, yet the player view stays in the
        // container, laid out with width 32.
        assertCode(-5, "licence 不合法，播放失败", call(player, "startVodPlay", "{" + RECT + ",'url':'https://media.invalid/a.m3u8'}"));
        assertEquals(1, container().getChildCount());
        assertTrue(container().getChildAt(0) instanceof TXCloudVideoView);
        assertEquals(32, container().getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void playDrmRepliesTheSdkCode() throws Exception {
        // The SDK gives the same -5 here, but the DRM start answers with the general 播放失败 message,
        // not the licence one.
        assertCode(-5, "播放失败", call(initPlayer(), "startPlayDrm", "{" + RECT + ",'drmBuilder':{'playUrl':'https://media.invalid/a.mpd'}}"));
    }

    @Test
    public void playWithParamsIsBehindServerAuth() throws Exception {
        // The server-auth init must itself succeed; only the job after it is refused.
        assertStatus(initWithServerAuth(this.host.player, initOptions()));
        assertRefused(this.host.player, "startPlayWithParams");
    }

    @Test
    public void updatePlayerViewIsBehindServerAuth() throws Exception {
        assertStatus(initWithServerAuth(this.host.player, initOptions()));
        assertRefused(this.host.player, "updatePlayerView");
    }

    @Test
    public void stopPlayAndClosingThePageRemoveTheView() throws Exception {
        RYVodPlayer player = initPlayer();
        call(player, "startVodPlay", "{" + RECT + ",'url':'https://media.invalid/a.m3u8'}");
        assertStatus(call(player, "stopPlay", "{'isClear':true}"));
        assertEquals(0, container().getChildCount());
        call(player, "startVodPlay", "{" + RECT + ",'url':'https://media.invalid/a.m3u8'}");
        // A second start places a new view, which closing the host page must also remove.
        this.host.close();
        assertEquals(0, container().getChildCount());
    }

    @Test
    public void controlsAndState() throws Exception {
        RYVodPlayer player = initPlayer();
        // Each pair is a job and its argument; each must answer with status alone.
        for (String[] setter : new String[][]{{"pause", "{}"}, {"resume", "{}"}, {"seek", "{'value':3}"},
                {"setRate", "{'rate':1.5}"}, {"setMute", "{'isMute':true}"}, {"setAudioPlayoutVolume", "{'volume':50}"},
                {"setLoop", "{'isLoop':true}"}, {"setAutoPlay", "{'isAutoPlay':false}"}, {"setToken", "{'token':'t'}"},
                {"setEnableHWAcceleration", "{'enable':true}"}, {"setMirror", "{'isMirror':true}"}}) {
            assertStatus(call(player, setter[0], setter[1]));
        }
        // Of the settings above, only the loop flag is read back; isPlaying stays false after
        // resume since nothing plays, and times and sizes read 0.
        assertEquals(true, call(player, "isLoop", "{}").get("isLoop"));
        assertEquals(false, call(player, "isPlaying", "{}").get("isPlaying"));
        assertEquals(0f, call(player, "getCurrentPlaybackTime", "{}").getFloatValue("time"), 0);
        assertEquals(0f, call(player, "getDuration", "{}").getFloatValue("duration"), 0);
        assertEquals(0f, call(player, "getPlayableDuration", "{}").getFloatValue("duration"), 0);
        assertEquals(0, call(player, "getWidth", "{}").getIntValue("width"));
        assertEquals(0, call(player, "getHeight", "{}").getIntValue("height"));
    }

    @Test
    public void renderRotationAndMode() throws Exception {
        RYVodPlayer player = initPlayer();
        assertStatus(call(player, "setRenderRotation", "{'rotation':90}"));
        assertStatus(call(player, "setRenderMode", "{'mode':1}"));
    }

    @Test
    public void snapshotSavesPng() throws Exception {
        RYVodPlayer player = initPlayer();
        // Starting first gives the player view layout params; the SDK player's snapshot makes a
        // bitmap only when the view has a positive width and height, and otherwise hands back
        // null.
        call(player, "startVodPlay", "{" + RECT + ",'url':'https://media.invalid/a.m3u8'}");
        JSONObject reply = call(player, "snapshot", "{}");
        assertStatus(reply);
        File png = new File(reply.getString("path"));
        assertTrue(png.getPath().startsWith(this.docPath + "/tencent/vodPlayer/"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
        // 0x89 followed by PNG is the start of the PNG file signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void bitrates() throws Exception {
        RYVodPlayer player = initPlayer();
        assertEquals(0, call(player, "getSupportedBitrates", "{}").getJSONArray("bitrateList").size());
        // Index 1 is accepted though the bitrate list is empty: it is not checked against the list
        // and reads back as 1.
        assertStatus(call(player, "setBitrateIndex", "{'index':1}"));
        assertEquals(1, call(player, "getBitrateIndex", "{}").getIntValue("index"));
    }

    @Test
    public void subtitleTracksAreSelectedAndDeselected() throws Exception {
        RYVodPlayer player = initPlayer();
        // mimeType 0 is SubRip in the data model's mapping; this first source becomes track 0.
        assertStatus(call(player, "addSubtitleSource", "{'url':'https://media.invalid/a.srt','name':'zh','mimeType':0}"));
        assertStatus(call(player, "selectTrack", "{'trackIndex':0}"));
        JSONObject track = call(player, "getSubtitleTrackInfo", "{}").getJSONArray("trackInfoList").getJSONObject(0);
        assertEquals("zh", track.getString("name"));
        assertEquals(true, track.get("isSelected"));
        // Deselecting keeps the track in the list and only clears isSelected.
        assertStatus(call(player, "deselectTrack", "{'trackIndex':0}"));
        track = call(player, "getSubtitleTrackInfo", "{}").getJSONArray("trackInfoList").getJSONObject(0);
        assertEquals(false, track.get("isSelected"));
        assertEquals(0, call(player, "getAudioTrackInfo", "{}").getJSONArray("trackInfoList").size());
    }

    @Test
    public void extentOptionInfo() throws Exception {
        assertStatus(call(initPlayer(), "setExtentOptionInfo", "{'extInfo':{'key':'value'}}"));
    }

    @Test
    public void floatingWindowAndPictureInPictureAreBehindServerAuth() throws Exception {
        assertStatus(initWithServerAuth(this.host.player, initOptions()));
        // assertRefused takes any number of job names, so one init covers several.
        assertRefused(this.host.player, "showFloatingWindow", "hideFloatingWindow", "enterPictureInPicture", "exitPictureInPicture");
    }

    @Test
    public void screenIsBehindServerAuth() throws Exception {
        assertStatus(initWithServerAuth(this.host.player, initOptions()));
        assertRefused(this.host.player, "turnOnScreen", "turnOffScreen", "getBrightness", "setBrightness");
    }

    @Test
    public void trtcIsBehindServerAuth() throws Exception {
        assertStatus(initWithServerAuth(this.host.player, initOptions()));
        assertRefused(this.host.player, "attachTrtc", "detachTRTC", "publishVideo", "publishAudio", "unpublishVideo", "unpublishAudio");
    }

    @Test
    public void destroy() throws Exception {
        RYVodPlayer player = initPlayer();
        call(player, "startVodPlay", "{" + RECT + ",'url':'https://media.invalid/a.m3u8'}");
        assertStatus(call(player, "destroy", "{}"));
        assertEquals(0, container().getChildCount());
    }
}
