// Stand-in for Tencent's process-wide player settings, whose SDK no registry serves.
package com.tencent.rtmp;

public class TXPlayerGlobalSetting {
    static String cacheFolderPath;
    static int maxCacheSizeMB;

    public static void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public static void setMaxCacheSize(int sizeMB) {
        maxCacheSizeMB = sizeMB;
    }
}
