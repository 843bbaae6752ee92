// Stand-in for Tencent's SDK base, whose SDK no registry serves. It also stands for the licence
// server, which always refuses: no licence is ever valid here.
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static TXLiveBase instance;

    public static TXLiveBase getInstance() {
        if (instance == null) {
            instance = new TXLiveBase();
        }
        return instance;
    }

    public static String getSDKVersionStr() {
        return "stand-in-1.0";
    }

    public void setLicence(Context context, String url, String key) {
    }

    // empty while no licence is valid, which is always
    public String getLicenceInfo(Context context) {
        return "";
    }
}
