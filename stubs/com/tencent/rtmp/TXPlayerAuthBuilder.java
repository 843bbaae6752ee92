// Stand-in for Tencent's fileId auth parameters, whose SDK no registry serves; only read here.
package com.tencent.rtmp;

public class TXPlayerAuthBuilder {
    int appId;
    String fileId;
    String timeout;
    int exper;
    String us;
    String sign;
    boolean https;

    public int getAppId() {
        return this.appId;
    }

    public String getFileId() {
        return this.fileId;
    }

    public String getTimeout() {
        return this.timeout;
    }

    public int getExper() {
        return this.exper;
    }

    public String getUs() {
        return this.us;
    }

    public String getSign() {
        return this.sign;
    }

    public boolean isHttps() {
        return this.https;
    }
}
