// Replacement for Tencent's download record, whose SDK no registry serves. TXVodDownloadManager
// fills it in as the download runs.
package com.tencent.rtmp.downloader;

public class TXVodDownloadMediaInfo {
    static final int STATE_INIT = 0;
    static final int STATE_START = 1;
    static final int STATE_STOP = 2;
    static final int STATE_ERROR = 3;
    static final int STATE_FINISH = 4;

    final int taskId;
    final String url;
    final String userName;
    final TXVodDownloadDataSource dataSource;
    volatile int downloadState = STATE_INIT;
    volatile long size;
    volatile long downloadSize;
    volatile String playPath;
    volatile boolean stopRequested;

    TXVodDownloadMediaInfo(int taskId, String url, String userName, TXVodDownloadDataSource dataSource) {
        this.taskId = taskId;
        this.url = url;
        this.userName = userName;
        this.dataSource = dataSource;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUserName() {
        return this.userName;
    }

    public TXVodDownloadDataSource getDataSource() {
        return this.dataSource;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    public long getSize() {
        return this.size;
    }

    public long getDownloadSize() {
        return this.downloadSize;
    }

    // from 0 to 1; 0 while the size is unknown
    public float getProgress() {
        return this.size > 0 ? (float) this.downloadSize / this.size : 0;
    }

    public String getPlayPath() {
        return this.playPath;
    }

    public boolean isDownloadFinished() {
        return this.downloadState == STATE_FINISH;
    }

    // media is copied as bytes and not parsed, so its duration is not known
    public int getDuration() {
        return 0;
    }

    public int getPlayableDuration() {
        return 0;
    }

    public long getPreferredResolution() {
        return -1;
    }
}
