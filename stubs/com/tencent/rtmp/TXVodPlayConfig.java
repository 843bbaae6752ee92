// Stand-in for Tencent's VOD player config, whose SDK no registry serves. It keeps what it is
// given.
package com.tencent.rtmp;

import java.util.Map;

public class TXVodPlayConfig {
    int connectRetryCount;
    int connectRetryInterval;
    int timeout;
    Map<String, String> headers;
    boolean enableAccurateSeek;
    boolean autoRotate;
    boolean smoothSwitchBitrate;
    String cacheMp4ExtName;
    int progressInterval;
    float maxBufferSize;
    int maxPreloadSize;
    String overlayKey;
    String overlayIv;
    boolean enableRenderProcess;
    long preferredResolution;
    int mediaType;
    Map<String, Object> extInfo;

    public void setConnectRetryCount(int count) {
        this.connectRetryCount = count;
    }

    public void setConnectRetryInterval(int interval) {
        this.connectRetryInterval = interval;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setEnableAccurateSeek(boolean enable) {
        this.enableAccurateSeek = enable;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setSmoothSwitchBitrate(boolean smooth) {
        this.smoothSwitchBitrate = smooth;
    }

    public void setCacheMp4ExtName(String extName) {
        this.cacheMp4ExtName = extName;
    }

    public void setProgressInterval(int interval) {
        this.progressInterval = interval;
    }

    public void setMaxBufferSize(float sizeMB) {
        this.maxBufferSize = sizeMB;
    }

    public void setMaxPreloadSize(int sizeMB) {
        this.maxPreloadSize = sizeMB;
    }

    public void setOverlayKey(String key) {
        this.overlayKey = key;
    }

    public void setOverlayIv(String iv) {
        this.overlayIv = iv;
    }

    public void setEnableRenderProcess(boolean enable) {
        this.enableRenderProcess = enable;
    }

    public void setPreferredResolution(long resolution) {
        this.preferredResolution = resolution;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setExtInfo(Map<String, Object> extInfo) {
        this.extInfo = extInfo;
    }
}
