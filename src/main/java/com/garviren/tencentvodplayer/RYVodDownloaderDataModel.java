/*
 * Converts the SDK's download media info, data source and auth builder into fastjson objects for
 * the JS side, and maps quality and state codes between the SDK and JS. jsMediaInfo is the entry
 * point: it nests jsDataSource, which nests jsPlayerAuthParams, and each returns an empty object
 * for null input so callers never receive null. One shared instance, reached through getInstance,
 * also creates the document directory given to setPath.
 */
package com.garviren.tencentvodplayer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXPlayerAuthBuilder;
import com.tencent.rtmp.downloader.TXVodDownloadDataSource;
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo;

import java.io.File;
import java.util.List;

public class RYVodDownloaderDataModel {
    /**
     * Created on the first getInstance call and kept for the life of the process, even after the
     * downloader's destroy drops its reference.
     */
    public static RYVodDownloaderDataModel instance = null;
    private String docPath;

    public static RYVodDownloaderDataModel getInstance() {
        if (instance == null) {
            instance = new RYVodDownloaderDataModel();
        }
        return instance;
    }

    /**
     * Creates the directory and any missing parents; an existing path is left as it is.
     */
    public void setPath(String path) {
        this.docPath = path;
        File file = new File(this.docPath);
        if (file.exists() == false) {
            file.mkdirs();
        }
    }


    /**
     * 转成js对象
     */
    private JSONObject jsPlayerAuthParams(TXPlayerAuthBuilder authParams) {
        // A null builder yields {} so jsDataSource can nest the result without a check.
        JSONObject jsObj = new JSONObject();
        if (authParams == null) {
            return jsObj;
        }
        jsObj.put("appId", authParams.getAppId());
        jsObj.put("fileId", authParams.getFileId());
        jsObj.put("timeout", authParams.getTimeout());
        jsObj.put("expr", authParams.getExper());
        jsObj.put("us", authParams.getUs());
        jsObj.put("sign", authParams.getSign());
        jsObj.put("https", authParams.isHttps());
        return jsObj;
    }

    private JSONObject jsDataSource(TXVodDownloadDataSource dataSource) {
        JSONObject jsObj = new JSONObject();
        if (dataSource == null) {
            return jsObj;
        }
        // Quality is converted back to the JS scale, e.g. 1000 becomes 7, so a value set through
        // hyVodQuality round-trips.
        int quality = dataSource.getQuality();
        int jsQuality = this.jsVodQuality(quality);
        JSONObject auth = this.jsPlayerAuthParams(dataSource.getAuthBuilder());
        jsObj.put("quality", jsQuality);
        jsObj.put("token", dataSource.getToken());
        jsObj.put("fileId", dataSource.getFileId());
        jsObj.put("pSign", dataSource.getPSign());
        jsObj.put("appId", dataSource.getAppId());
        jsObj.put("userName", dataSource.getUserName());
        jsObj.put("overlayKey", dataSource.getOverlayKey());
        jsObj.put("overlayIv", dataSource.getOverlayIv());
        jsObj.put("templateName", dataSource.getTemplateName());
        jsObj.put("auth", auth);
        return jsObj;
    }

    public JSONObject jsMediaInfo(TXVodDownloadMediaInfo mediaInfo) {
        JSONObject jsObj = new JSONObject();
        if (mediaInfo == null) {
            return jsObj;
        }
        // The SDK state passes through jsMediaInfoState, so any value outside 0 to 4 arrives in JS
        // as -1.
        int downloadState = mediaInfo.getDownloadState();
        int jsDownloadState = this.jsMediaInfoState(downloadState);
        JSONObject jsDataSource = this.jsDataSource(mediaInfo.getDataSource());
        jsObj.put("url", mediaInfo.getUrl());
        jsObj.put("duration", mediaInfo.getDuration());
        jsObj.put("userName", mediaInfo.getUserName());
        jsObj.put("playableDuration", mediaInfo.getPlayableDuration());
        jsObj.put("size", mediaInfo.getSize());
        jsObj.put("downloadSize", mediaInfo.getDownloadSize());
        jsObj.put("progress", mediaInfo.getProgress());
        jsObj.put("playPath", mediaInfo.getPlayPath());
        jsObj.put("downloadState", jsDownloadState);
        jsObj.put("dataSource", jsDataSource);
        jsObj.put("isDownloadFinished", mediaInfo.isDownloadFinished());
        jsObj.put("preferredResolution", mediaInfo.getPreferredResolution());
        jsObj.put("taskId", mediaInfo.getTaskId());
        return jsObj;

    }

    public JSONArray jsMediaInfoList(List<TXVodDownloadMediaInfo> mediaInfoList) {
        JSONArray jsArr = new JSONArray();
        // Null and empty lists both give an empty array; elements are converted in order, and a
        // null element becomes {}.
        if (mediaInfoList == null || mediaInfoList.size() == 0) {
            return jsArr;
        }
        for (int i = 0; i < mediaInfoList.size(); i++) {
            jsArr.add(this.jsMediaInfo(mediaInfoList.get(i)));
        }
        return jsArr;
    }

    // 未知的下载状态返回 -1
    private int jsMediaInfoState(int state) {
        // Values 0 to 4 map to themselves, so the only change this chain makes is turning every
        // other value into -1.
        int jsState = -1;
        if (state == 0) {
            jsState = 0;
        } else if (1 == state) {
            jsState = 1;
        } else if (2 == state) {
            jsState = 2;
        } else if (3 == state) {
            jsState = 3;
        } else if (4 == state) {
            jsState = 4;
        }
        return jsState;
    }

    // SDK 画质值转为 js 画质值, 1000 对应 7, 未知值返回 -911
    private int jsVodQuality(int quality) {
        // Besides 1000 becoming 7, the values 0 to 6 and the six values 240 through 1080 map to
        // themselves; this is the inverse of hyVodQuality, e.g. hyVodQuality(7) is 1000 and
        // jsVodQuality(1000) is 7.
        int jsQuality = -911;
        if (quality == 0) {
            jsQuality = 0;
        } else if (1 == quality) {
            jsQuality = 1;
        } else if (2 == quality) {
            jsQuality = 2;
        } else if (3 == quality) {
            jsQuality = 3;
        } else if (4 == quality) {
            jsQuality = 4;
        } else if (5 == quality) {
            jsQuality = 5;
        } else if (6 == quality) {
            jsQuality = 6;
        } else if (1000 == quality) {
            jsQuality = 7;
        } else if (240 == quality) {
            jsQuality = 240;
        } else if (360 == quality) {
            jsQuality = 360;
        } else if (480 == quality) {
            jsQuality = 480;
        } else if (540 == quality) {
            jsQuality = 540;
        } else if (720 == quality) {
            jsQuality = 720;
        } else if (1080 == quality) {
            jsQuality = 1080;
        }
        return jsQuality;
    }

    // js 画质值转为 SDK 画质值, 未知值返回 -911
    public int hyVodQuality(int quality) {
        // Accepts the same fourteen JS values that jsVodQuality produces; -911 and any value not
        // listed fall to the default and come back as -911.
        int hyQuality;
        switch (quality) {
            case 0:
                hyQuality = 0;
                break;
            case 1:
                hyQuality = 1;
                break;
            case 2:
                hyQuality = 2;
                break;
            case 3:
                hyQuality = 3;
                break;
            case 4:
                hyQuality = 4;
                break;
            case 5:
                hyQuality = 5;
                break;
            case 6:
                hyQuality = 6;
                break;
            case 7:
                hyQuality = 1000;
                break;
            case 240:
                hyQuality = 240;
                break;
            case 360:
                hyQuality = 360;
                break;
            case 480:
                hyQuality = 480;
                break;
            case 540:
                hyQuality = 540;
                break;
            case 720:
                hyQuality = 720;
                break;
            case 1080:
                hyQuality = 1080;
                break;
            default:
                hyQuality = -911;
                break;
        }
        return hyQuality;
    }

}
