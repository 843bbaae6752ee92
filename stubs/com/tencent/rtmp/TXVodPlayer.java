// Stand-in for Tencent's VOD player, whose SDK no registry serves and whose rendering is native.
// Nothing plays: the licence is never valid, so every start returns -5 (-1 for an empty source),
// times and sizes stay 0, and settings that nothing reads back are dropped.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class TXVodPlayer {
    private static final int LICENCE_INVALID = -5;
    private static final int BAD_SOURCE = -1;
    private static final int TRACK_TYPE_SUBTITLE = 3;

    private ITXVodPlayListener listener;
    private TXCloudVideoView playerView;
    private final List<TXTrackInfo> subtitleTracks = new ArrayList<TXTrackInfo>();
    private boolean loop;
    private int bitrateIndex = -1;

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
    }

    public void setRenderMode(int mode) {
    }

    public void setMute(boolean mute) {
    }

    public void setAudioPlayoutVolume(int volume) {
    }

    public void setRate(float rate) {
    }

    public void setMirror(boolean mirror) {
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setToken(String token) {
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

    /**
     * url and mimeType are ignored and nothing is fetched; only a track with the given name is
     * recorded, indexed by its position, unlike the SDK, which loads the subtitle source.
     */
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

    /**
     * Only tracks added through addSubtitleSource can be selected here, and an index out of range
     * is dropped silently; the SDK's selectTrack also picks audio tracks.
     */
    private void setSelected(int trackIndex, boolean selected) {
        if (trackIndex >= 0 && trackIndex < this.subtitleTracks.size()) {
            this.subtitleTracks.get(trackIndex).isSelected = selected;
        }
    }

    public List<TXTrackInfo> getSubtitleTrackInfo() {
        return new ArrayList<TXTrackInfo>(this.subtitleTracks);
    }

    /**
     * Always empty here; the SDK lists the audio tracks of the loaded stream.
     */
    public List<TXTrackInfo> getAudioTrackInfo() {
        return new ArrayList<TXTrackInfo>();
    }

    public void attachTRTC(Object trtcCloud) {
    }

    public void detachTRTC() {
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
