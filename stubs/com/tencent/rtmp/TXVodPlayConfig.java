// Stand-in for Tencent's VOD player config, whose SDK no registry serves. Nothing plays, so
// what it is given goes nowhere.
package com.tencent.rtmp;

import java.util.Map;

/**
 * Every setter here drops its value, unlike the SDK's config, which holds it for the player.
 */
public class TXVodPlayConfig {
    public void setConnectRetryCount(int count) {
    }

    public void setConnectRetryInterval(int interval) {
    }

    public void setTimeout(int timeout) {
    }

    public void setHeaders(Map<String, String> headers) {
    }

    public void setEnableAccurateSeek(boolean enable) {
    }

    public void setAutoRotate(boolean autoRotate) {
    }

    public void setSmoothSwitchBitrate(boolean smooth) {
    }

    public void setCacheMp4ExtName(String extName) {
    }

    public void setProgressInterval(int interval) {
    }

    public void setMaxBufferSize(float sizeMB) {
    }

    public void setMaxPreloadSize(int sizeMB) {
    }

    public void setOverlayKey(String key) {
    }

    public void setOverlayIv(String iv) {
    }

    public void setEnableRenderProcess(boolean enable) {
    }

    public void setPreferredResolution(long resolution) {
    }

    public void setMediaType(int mediaType) {
    }

    public void setExtInfo(Map<String, Object> extInfo) {
    }
}
