// Stand-in for Tencent's VOD player, whose SDK no registry serves and whose rendering is native.
// Nothing plays: the licence is never valid, so every start returns -5 (-1 for an empty source),
// times and sizes stay 0, and setters only keep their values.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TXVodPlayer {
    private static final int LICENCE_INVALID = -5;
    private static final int BAD_SOURCE = -1;
    private static final int TRACK_TYPE_SUBTITLE = 3;

    private ITXVodPlayListener listener;
    private TXCloudVideoView playerView;
    private TXVodPlayConfig config;
    private final List<TXTrackInfo> subtitleTracks = new ArrayList<TXTrackInfo>();
    private final Map<String, String> stringOptions = new HashMap<String, String>();
    private float startTime;
    private boolean loop;
    private boolean autoPlay = true;
    private boolean mute;
    private boolean mirror;
    private boolean hardwareDecode;
    private float rate = 1.0f;
    private int volume = 100;
    private int renderRotation;
    private int renderMode;
    private int bitrateIndex = -1;
    private String token;
    private Object trtcCloud;

    public TXVodPlayer(Context context) {
    }

    // The real key derivation is not reproduced: this returns the SHA-256 of the input, in hex.
    public static String getEncryptedPlayKey(String hexString) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(hexString.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public int startVodPlay(String url) {
        return url == null || url.isEmpty() ? BAD_SOURCE : LICENCE_INVALID;
    }

    public int startVodPlay(TXPlayInfoParams params) {
        return params.fileId == null || params.fileId.isEmpty() ? BAD_SOURCE : LICENCE_INVALID;
    }

    public int startPlayDrm(TXPlayerDrmBuilder builder) {
        return builder.playUrl == null || builder.playUrl.isEmpty() ? BAD_SOURCE : LICENCE_INVALID;
    }

    public int stopPlay(boolean isNeedClearLastImg) {
        return 0;
    }

    public boolean isPlaying() {
        return false;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void seek(float time) {
    }

    public void setStartTime(float time) {
        this.startTime = time;
    }

    public float getCurrentPlaybackTime() {
        return 0;
    }

    public float getDuration() {
        return 0;
    }

    public float getBufferDuration() {
        return 0;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setAudioPlayoutVolume(int volume) {
        this.volume = volume;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void enableHardwareDecode(boolean enable) {
        this.hardwareDecode = enable;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isLoop() {
        return this.loop;
    }

    // no stream is loaded, so there are no bitrates
    public ArrayList<TXBitrateItem> getSupportedBitrates() {
        return new ArrayList<TXBitrateItem>();
    }

    public int getBitrateIndex() {
        return this.bitrateIndex;
    }

    public void setBitrateIndex(int index) {
        this.bitrateIndex = index;
    }

    public void setStringOption(String key, String value) {
        this.stringOptions.put(key, value);
    }

    // A blank frame the size of the view's layout, since nothing is rendered.
    public void snapshot(TXLivePlayer.ITXSnapshotListener listener) {
        Bitmap bitmap = null;
        if (this.playerView != null) {
            ViewGroup.LayoutParams params = this.playerView.getLayoutParams();
            if (params != null && params.width > 0 && params.height > 0) {
                bitmap = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            }
        }
        listener.onSnapshot(bitmap);
    }

    public void addSubtitleSource(String url, String name, String mimeType) {
        TXTrackInfo track = new TXTrackInfo();
        track.trackIndex = this.subtitleTracks.size();
        track.trackType = TRACK_TYPE_SUBTITLE;
        track.name = name;
        this.subtitleTracks.add(track);
    }

    public void selectTrack(int trackIndex) {
        setSelected(trackIndex, true);
    }

    public void deselectTrack(int trackIndex) {
        setSelected(trackIndex, false);
    }

    private void setSelected(int trackIndex, boolean selected) {
        if (trackIndex >= 0 && trackIndex < this.subtitleTracks.size()) {
            this.subtitleTracks.get(trackIndex).isSelected = selected;
        }
    }

    public List<TXTrackInfo> getSubtitleTrackInfo() {
        return new ArrayList<TXTrackInfo>(this.subtitleTracks);
    }

    public List<TXTrackInfo> getAudioTrackInfo() {
        return new ArrayList<TXTrackInfo>();
    }

    public void attachTRTC(Object trtcCloud) {
        this.trtcCloud = trtcCloud;
    }

    public void detachTRTC() {
        this.trtcCloud = null;
    }

    public void publishVideo() {
    }

    public void publishAudio() {
    }

    public void unpublishVideo() {
    }

    public void unpublishAudio() {
    }
}
