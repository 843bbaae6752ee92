// Stand-in for Tencent's DRM play parameters, whose SDK no registry serves.
package com.tencent.rtmp;

public class TXPlayerDrmBuilder {
    String deviceCertificateUrl;
    String keyLicenseUrl;
    String playUrl;

    public void setDeviceCertificateUrl(String url) {
        this.deviceCertificateUrl = url;
    }

    public void setKeyLicenseUrl(String url) {
        this.keyLicenseUrl = url;
    }

    public void setPlayUrl(String url) {
        this.playUrl = url;
    }
}
