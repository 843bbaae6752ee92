// Replacement for Tencent's download manager, whose SDK no registry serves. It really downloads a
// url with URLConnection, on a thread of its own, into the download path, and reports start,
// progress, stop, finish and error to the listener. Records are kept for this process only.
// fileId sources need Tencent's VOD service to become a url; none is here, so they report an error.
package com.tencent.rtmp.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class TXVodDownloadManager {
    private static final int ERROR_DOWNLOAD_FAILED = -1;
    private static final int ERROR_NO_VOD_SERVICE = -2;
    private static TXVodDownloadManager instance;

    private final List<TXVodDownloadMediaInfo> mediaInfoList = new CopyOnWriteArrayList<TXVodDownloadMediaInfo>();
    private final AtomicInteger nextTaskId = new AtomicInteger(1);
    private volatile ITXVodDownloadListener listener;
    private volatile String downloadPath;

    public static synchronized TXVodDownloadManager getInstance() {
        if (instance == null) {
            instance = new TXVodDownloadManager();
        }
        return instance;
    }

    public void setListener(ITXVodDownloadListener listener) {
        this.listener = listener;
    }

    public void setDownloadPath(String path) {
        this.downloadPath = path;
    }

    public TXVodDownloadMediaInfo startDownloadUrl(String url, String userName) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        TXVodDownloadMediaInfo mediaInfo = new TXVodDownloadMediaInfo(this.nextTaskId.getAndIncrement(), url, userName, null);
        this.mediaInfoList.add(mediaInfo);
        String folder = this.downloadPath;
        Thread thread = new Thread(() -> download(mediaInfo, folder), "download-" + mediaInfo.taskId);
        thread.setDaemon(true);
        thread.start();
        return mediaInfo;
    }

    public TXVodDownloadMediaInfo startDownload(TXVodDownloadDataSource dataSource) {
        TXVodDownloadMediaInfo mediaInfo = new TXVodDownloadMediaInfo(this.nextTaskId.getAndIncrement(), null, dataSource.getUserName(), dataSource);
        this.mediaInfoList.add(mediaInfo);
        fail(mediaInfo, ERROR_NO_VOD_SERVICE, "fileId downloads need Tencent's VOD service, which is not available here");
        return mediaInfo;
    }

    public void stopDownload(TXVodDownloadMediaInfo mediaInfo) {
        if (mediaInfo != null) {
            mediaInfo.stopRequested = true;
        }
    }

    public boolean deleteDownloadMediaInfo(TXVodDownloadMediaInfo mediaInfo) {
        if (mediaInfo == null || !this.mediaInfoList.remove(mediaInfo)) {
            return false;
        }
        mediaInfo.stopRequested = true;
        if (mediaInfo.playPath != null) {
            new File(mediaInfo.playPath).delete();
        }
        return true;
    }

    public List<TXVodDownloadMediaInfo> getDownloadMediaInfoList() {
        return new ArrayList<TXVodDownloadMediaInfo>(this.mediaInfoList);
    }

    // the newest record of the url
    public TXVodDownloadMediaInfo getDownloadMediaInfo(String url) {
        TXVodDownloadMediaInfo found = null;
        for (TXVodDownloadMediaInfo mediaInfo : this.mediaInfoList) {
            if (url != null && url.equals(mediaInfo.url)) {
                found = mediaInfo;
            }
        }
        return found;
    }

    public TXVodDownloadMediaInfo getDownloadMediaInfo(int appId, String fileId, int quality) {
        for (TXVodDownloadMediaInfo mediaInfo : this.mediaInfoList) {
            TXVodDownloadDataSource source = mediaInfo.dataSource;
            if (source != null && source.getAppId() == appId && source.getQuality() == quality
                    && source.getFileId() != null && source.getFileId().equals(fileId)) {
                return mediaInfo;
            }
        }
        return null;
    }

    /**
     * A url is saved as the one file it points to, named after its last path segment. An HLS
     * playlist is therefore stored without its segments and hlsKeyVerify is never called, unlike
     * the SDK's downloader, which fetches the stream's segments.
     */
    private void download(TXVodDownloadMediaInfo mediaInfo, String folder) {
        try {
            if (folder == null) {
                throw new IOException("no download path is set");
            }
            URL url = new URL(mediaInfo.url);
            String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
            File file = new File(folder, name.isEmpty() ? "download-" + mediaInfo.taskId : name);
            URLConnection connection = url.openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                mediaInfo.playPath = file.getAbsolutePath();
                mediaInfo.size = Math.max(0, connection.getContentLengthLong());
                mediaInfo.downloadState = TXVodDownloadMediaInfo.STATE_START;
                notifyListener(l -> l.onDownloadStart(mediaInfo));
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (mediaInfo.stopRequested) {
                        mediaInfo.downloadState = TXVodDownloadMediaInfo.STATE_STOP;
                        notifyListener(l -> l.onDownloadStop(mediaInfo));
                        return;
                    }
                    out.write(buffer, 0, read);
                    mediaInfo.downloadSize += read;
                    notifyListener(l -> l.onDownloadProgress(mediaInfo));
                }
            }
            if (mediaInfo.size == 0) {
                mediaInfo.size = mediaInfo.downloadSize;
            }
            mediaInfo.downloadState = TXVodDownloadMediaInfo.STATE_FINISH;
            notifyListener(l -> l.onDownloadFinish(mediaInfo));
        } catch (IOException e) {
            fail(mediaInfo, ERROR_DOWNLOAD_FAILED, e.toString());
        }
    }

    private void fail(TXVodDownloadMediaInfo mediaInfo, int code, String msg) {
        mediaInfo.downloadState = TXVodDownloadMediaInfo.STATE_ERROR;
        notifyListener(l -> l.onDownloadError(mediaInfo, code, msg));
    }

    private void notifyListener(Consumer<ITXVodDownloadListener> event) {
        ITXVodDownloadListener l = this.listener;
        if (l != null) {
            event.accept(l);
        }
    }
}
