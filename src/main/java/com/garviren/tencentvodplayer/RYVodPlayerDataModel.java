/*
 * Converts the player SDK's track and bitrate lists into JSON arrays for JS and saves bitmaps as
 * PNG files under a document directory. It also maps JS option numbers onto SDK values. setPath
 * must run before jsImage, because jsImage resolves its files against docPath, which stays null
 * until then. The hy* mappers pass known values through unchanged and turn any other value into a
 * sentinel callers must check: -911, or null for subtitle types.
 */
package com.garviren.tencentvodplayer;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXBitrateItem;
import com.tencent.rtmp.TXTrackInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton shared by every player component; getInstance is not synchronized.
 */
public class RYVodPlayerDataModel {
    /**
     * Being public, it can be reset to null; the next getInstance then builds a fresh model whose
     * docPath is unset.
     */
    public static RYVodPlayerDataModel instance = null;
    /**
     * Assigned only by setPath.
     */
    private String docPath;

    public static RYVodPlayerDataModel getInstance() {
        if (instance == null) {
            instance = new RYVodPlayerDataModel();
        }
        return instance;
    }

    public void setPath(String path) {
        this.docPath = path;
        File file = new File(this.docPath);
        if (file.exists() == false) {
            // Also creates missing parents. A failure is not reported here; it shows up later when
            // jsImage writes.
            file.mkdirs();
        }
    }

    /**
     * 轨道信息转成js数组, A null or empty list gives an empty array.
     */
    public JSONArray jsTrackInfoList(List<TXTrackInfo> trackInfoList) {
        JSONArray jsArr = new JSONArray();
        if (trackInfoList == null || trackInfoList.size() == 0) {
            return jsArr;
        }
        // One object per track in list order, so array positions follow the list rather than
        // trackIndex.
        for (int i = 0; i < trackInfoList.size(); i++) {
            TXTrackInfo trackInfo = trackInfoList.get(i);
            JSONObject jsObj = new JSONObject();
            jsObj.put("trackIndex", trackInfo.getTrackIndex());
            jsObj.put("trackType", trackInfo.getTrackType());
            jsObj.put("name", trackInfo.getName());
            jsObj.put("isSelected", trackInfo.isSelected());
            jsObj.put("isExclusive", trackInfo.isExclusive());
            jsObj.put("isInternal", trackInfo.isInternal());
            jsArr.add(jsObj);
        }
        return jsArr;
    }

    /**
     * 码率信息转成js数组, A null or empty list gives an empty array.
     */
    public JSONArray jsBitrateItemList(ArrayList<TXBitrateItem> bitrateItemList) {
        JSONArray jsArr = new JSONArray();
        if (bitrateItemList == null || bitrateItemList.size() == 0) {
            return jsArr;
        }
        // Copies each item's public index, width, height and bitrate as they are.
        for (int i = 0; i < bitrateItemList.size(); i++) {
            TXBitrateItem bitrateItem = bitrateItemList.get(i);
            JSONObject jsObj = new JSONObject();
            jsObj.put("index", bitrateItem.index);
            jsObj.put("width", bitrateItem.width);
            jsObj.put("height", bitrateItem.height);
            jsObj.put("bitrate", bitrateItem.bitrate);
            jsArr.add(jsObj);
        }
        return jsArr;
    }

    /**
     * 图片保存为PNG, path is relative to docPath. Returns the file's absolute path, or null for a
     * null bitmap or a failed write.
     */
    public String jsImage(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        // With docPath /data/doc and path snap/1.png, the file is /data/doc/snap/1.png.
        File file = new File(this.docPath, path);
        // Creates intermediate folders such as snap/ so the output stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect. A false result is turned
            // into null.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) == false) {
                return null;
            }
        } catch (IOException e) {
            // An I/O error is logged and reported as null, the same result as a failed compress.
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    // js 媒资类型转为 SDK 媒资类型: 0 自动, 1 HLS点播, 2 HLS直播, 3 文件点播, 4 DASH点播, 未知值返回 -911
    public int hyMediaType(int mediaType) {
        int hyMediaType;
        // Identity for 0 to 4. For example, 3 gives 3 and 5 gives -911.
        switch (mediaType) {
            case 0:
                hyMediaType = 0;
                break;
            case 1:
                hyMediaType = 1;
                break;
            case 2:
                hyMediaType = 2;
                break;
            case 3:
                hyMediaType = 3;
                break;
            case 4:
                hyMediaType = 4;
                break;
            default:
                hyMediaType = -911;
                break;
        }
        return hyMediaType;
    }

    // js 旋转角度转为 SDK 旋转角度: 0, 90, 180, 270, 未知值返回 -911
    public int hyRenderRotation(int rotation) {
        int hyRotation;
        // Only the four right angles pass. For example, 45 gives -911.
        switch (rotation) {
            case 0:
                hyRotation = 0;
                break;
            case 90:
                hyRotation = 90;
                break;
            case 180:
                hyRotation = 180;
                break;
            case 270:
                hyRotation = 270;
                break;
            default:
                hyRotation = -911;
                break;
        }
        return hyRotation;
    }

    // js 渲染模式转为 SDK 渲染模式: 0 铺满屏幕, 1 适应分辨率, 未知值返回 -911
    public int hyRenderMode(int mode) {
        int hyMode;
        // For example, 2 gives -911.
        switch (mode) {
            case 0:
                hyMode = 0;
                break;
            case 1:
                hyMode = 1;
                break;
            default:
                hyMode = -911;
                break;
        }
        return hyMode;
    }

    // js 字幕类型转为 SDK 字幕类型: 0 SRT, 1 VTT, 未知值返回 null
    public String hySubtitleMimeType(int mimeType) {
        // Any value other than 0 or 1, such as 2, leaves this null.
        String hyMimeType = null;
        if (mimeType == 0) {
            hyMimeType = "text/x-subrip";
        } else if (1 == mimeType) {
            hyMimeType = "text/vtt";
        }
        return hyMimeType;
    }
}
