// Replacement for Tencent's fileId download source, whose SDK no registry serves.
package com.tencent.rtmp.downloader;

import com.tencent.rtmp.TXPlayerAuthBuilder;

public class TXVodDownloadDataSource {
    private final int appId;
    private final String fileId;
    private final int quality;
    private final String pSign;
    private final String userName;
    private String token;
    private String overlayKey;
    private String overlayIv;
    private String templateName;
    private TXPlayerAuthBuilder authBuilder;

    public TXVodDownloadDataSource(int appId, String fileId, int quality, String pSign, String userName) {
        this.appId = appId;
        this.fileId = fileId;
        this.quality = quality;
        this.pSign = pSign;
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAppId() {
        return this.appId;
    }

    public String getFileId() {
        return this.fileId;
    }

    public int getQuality() {
        return this.quality;
    }

    public String getPSign() {
        return this.pSign;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Nothing here sets overlayKey, overlayIv, templateName or authBuilder, so these getters give
     * null; the SDK class can be built with an auth builder.
     */
    public String getOverlayKey() {
        return this.overlayKey;
    }

    public String getOverlayIv() {
        return this.overlayIv;
    }

    public String getTemplateName() {
        return this.templateName;
    }

    public TXPlayerAuthBuilder getAuthBuilder() {
        return this.authBuilder;
    }
}
