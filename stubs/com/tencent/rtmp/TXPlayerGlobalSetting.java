// Stand-in for Tencent's process-wide player settings, whose SDK no registry serves. Nothing
// plays, so the settings go nowhere.
package com.tencent.rtmp;

public class TXPlayerGlobalSetting {
    public static void setCacheFolderPath(String path) {
    }

    public static void setMaxCacheSize(int sizeMB) {
    }
}
