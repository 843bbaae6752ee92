/*
 * Exposes video download operations to the JS side of a uni-app plugin by wrapping the SDK's
 * singleton download manager. init must run first: it records an auth flag, creates the
 * bookkeeping maps, fetches the manager and the shared data model, and stores the document path
 * that setDownloadPath later prefixes. Starting by URL or by fileId stores the returned media info
 * in a separate map keyed by that URL or fileId, and the stop and delete calls look it up there
 * and then remove the entry. Results that carry media info are converted to JSON through
 * RYVodDownloaderDataModel, and a listener set by setDownloadListener forwards SDK events to one
 * kept-alive callback.
 */
package com.garviren.tencentvodplayer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.downloader.ITXVodDownloadListener;
import com.tencent.rtmp.downloader.TXVodDownloadDataSource;
import com.tencent.rtmp.downloader.TXVodDownloadManager;
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class RYVodDownloader extends UniModule {
    /**
     * Media info returned by startDownloadWithUrl, keyed by the exact URL string passed in; a
     * second start with the same URL replaces the earlier entry.
     */
    private HashMap<String, TXVodDownloadMediaInfo> mediaInfoListWithUrl;
    /**
     * Same bookkeeping for startDownload, keyed by fileId alone, so two qualities of one fileId
     * share a single slot and the later start wins.
     */
    private HashMap<String, TXVodDownloadMediaInfo> mediaInfoListWithFileId;
    private HashMap<String, TXVodDownloadMediaInfo> mediaInfoList;
    private TXVodDownloadManager mManager;
    private ITXVodDownloadListener mDownloadListener;
    private RYVodDownloaderDataModel dataModel;
    /**
     * Callback stored by setDownloadListener and invoked with keep-alive so it can receive many
     * events; while it is null, every listener handler returns without sending anything.
     */
    private UniJSCallback mVodDownloadListenCallback;
    /**
     * Base directory supplied by the JS side in init; setDownloadPath appends to it by plain
     * string concatenation.
     */
    private String docPath;
    /**
     * Result of the server auth check in init; startDownload refuses to run while it is false.
     */
    private Boolean isAuth;

    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {
        // isServerAuth defaults to false when absent, and fastjson's getBooleanValue also turns a
        // present but null value into false.
        Boolean isServerAuth = false;
        if (options.containsKey("isServerAuth")) {
            isServerAuth = options.getBooleanValue("isServerAuth");
        }
        if (isServerAuth) {
            // appId is required only in server-auth mode; returning here skips the rest of init,
            // so the maps, manager and docPath are not set up by this call.
            if (!options.containsKey("appId")) {
                callbackParam(callback, "启用isServerAuth设置时appId参数为必填");
                return;
            }
            String appId = options.getString("appId");
            // The host app's package name is sent together with appId and the fixed module name to
            // the auth endpoint, and the boolean that comes back decides whether fileId downloads
            // are allowed.
            String packageName = mWXSDKInstance.getContext().getPackageName();
            JSONObject params = new JSONObject();
            params.put("appId", appId);
            params.put("packageName", packageName);
            params.put("module", "vodplayer");
            this.isAuth = RYVodPlayerUtils.getInstance().checkAuth("/app/vodplayer/auth", params);
        } else {
            this.isAuth = false;
        }

        // The maps and manager are assigned before the docPath check, so they are already in place
        // even when the call then fails on a missing docPath.
        this.dataModel = RYVodDownloaderDataModel.getInstance();
        this.mediaInfoListWithUrl = new HashMap<String, TXVodDownloadMediaInfo>();
        this.mediaInfoListWithFileId = new HashMap<String, TXVodDownloadMediaInfo>();
        this.mediaInfoList = new HashMap<String, TXVodDownloadMediaInfo>();
        this.mManager = TXVodDownloadManager.getInstance();
        // docPath is required; without it the call answers with code 110 and never reaches the
        // success callback.
        if (!options.containsKey("docPath")) {
            callbackParam(callback, "docPath为必填项, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径");
            return;
        }
        this.docPath = options.getString("docPath");
        // The data model creates this directory if it is missing.
        this.dataModel.setPath(this.docPath);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setDownloadListener(JSONObject options, UniJSCallback callback) {
        // Replacing the stored callback sends all later events to the newest caller; an earlier JS
        // callback simply stops receiving.
        this.mVodDownloadListenCallback = callback;
        // Each handler converts the media info with the data model and sends an object whose
        // eventType names the event, returning early if removeDownloadListener has cleared the
        // callback.
        this.mDownloadListener = new ITXVodDownloadListener() {
            @Override
            public void onDownloadStart(TXVodDownloadMediaInfo mediaInfo) {
                if (null == mVodDownloadListenCallback) {
                    return;
                }
                JSONObject jsMediaInfo = dataModel.jsMediaInfo(mediaInfo);
                JSONObject jsObj = new JSONObject();
                jsObj.put("eventType", "onDownloadStart");
                jsObj.put("mediaInfo", jsMediaInfo);
                mVodDownloadListenCallback.invokeAndKeepAlive(jsObj);
            }

            @Override
            public void onDownloadProgress(TXVodDownloadMediaInfo mediaInfo) {
                if (null == mVodDownloadListenCallback) {
                    return;
                }
                JSONObject jsMediaInfo = dataModel.jsMediaInfo(mediaInfo);
                JSONObject jsObj = new JSONObject();
                jsObj.put("eventType", "onDownloadProgress");
                jsObj.put("mediaInfo", jsMediaInfo);
                mVodDownloadListenCallback.invokeAndKeepAlive(jsObj);
            }

            @Override
            public void onDownloadStop(TXVodDownloadMediaInfo mediaInfo) {
                if (null == mVodDownloadListenCallback) {
                    return;
                }
                JSONObject jsMediaInfo = dataModel.jsMediaInfo(mediaInfo);
                JSONObject jsObj = new JSONObject();
                jsObj.put("eventType", "onDownloadStop");
                jsObj.put("mediaInfo", jsMediaInfo);
                mVodDownloadListenCallback.invokeAndKeepAlive(jsObj);
            }

            @Override
            public void onDownloadFinish(TXVodDownloadMediaInfo mediaInfo) {
                if (null == mVodDownloadListenCallback) {
                    return;
                }
                JSONObject jsMediaInfo = dataModel.jsMediaInfo(mediaInfo);
                JSONObject jsObj = new JSONObject();
                jsObj.put("eventType", "onDownloadFinish");
                jsObj.put("mediaInfo", jsMediaInfo);
                mVodDownloadListenCallback.invokeAndKeepAlive(jsObj);
            }

            @Override
            public void onDownloadError(TXVodDownloadMediaInfo mediaInfo, int errcode, String errorMsg) {
                if (null == mVodDownloadListenCallback) {
                    return;
                }
                JSONObject jsMediaInfo = dataModel.jsMediaInfo(mediaInfo);
                JSONObject jsObj = new JSONObject();
                jsObj.put("eventType", "onDownloadError");
                jsObj.put("code", errcode);
                jsObj.put("msg", errorMsg);
                jsObj.put("mediaInfo", jsMediaInfo);
                mVodDownloadListenCallback.invokeAndKeepAlive(jsObj);
            }

            @Override
            public int hlsKeyVerify(TXVodDownloadMediaInfo mediaInfo, String url, byte[] encrypted) {
                if (null == mVodDownloadListenCallback) {
                    return 0;
                }
                JSONObject jsMediaInfo = dataModel.jsMediaInfo(mediaInfo);
                JSONObject jsObj = new JSONObject();
                String data = null;
                try {
                    // Every Java platform supports UTF-8, so the catch branch is not taken in
                    // practice.
                    data = new String(encrypted, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                jsObj.put("eventType", "hlsKeyVerify");
                jsObj.put("url", url);
                jsObj.put("data", data);
                jsObj.put("mediaInfo", jsMediaInfo);
                mVodDownloadListenCallback.invokeAndKeepAlive(jsObj);
                return 0;
            }
        };
        // Registering replaces any listener set earlier on the shared manager.
        this.mManager.setListener(this.mDownloadListener);
        // The acknowledgement {status: true} goes through the same kept-alive callback, so the JS
        // side receives it as a first message that has no eventType.
        JSONObject jsObj = new JSONObject();
        jsObj.put("status", true);
        mVodDownloadListenCallback.invokeAndKeepAlive(jsObj);
    }


    @UniJSMethod(uiThread = false)
    public void removeDownloadListener(JSONObject options, UniJSCallback callback) {
        // With the callback cleared, any handler that still runs returns at its null check.
        if (null != this.mVodDownloadListenCallback) {
            this.mVodDownloadListenCallback = null;
        }
        // The manager's listener is detached as well, and the anonymous listener object is
        // released.
        this.mManager.setListener(null);
        this.mDownloadListener = null;
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject options, UniJSCallback callback) {
        // Dropping the manager and the data model reference means the methods that use them need
        // init to run again; the singleton data model itself is still held by its own static
        // field.
        this.mManager = null;
        this.dataModel = null;
        callbackSucc(callback);
    }


    /**
     * 计算播放密钥
     */
    @UniJSMethod(uiThread = false)
    public void encryptHexStringHls(JSONObject options, UniJSCallback callback) {
        if (false == options.containsKey("originHexStr")) {
            callbackParam(callback, "originHexStr参数为必填");
            return;
        }

        String originHexStr = options.getString("originHexStr");
        // The SDK derives the play key from the hex string given by the JS side, and the result is
        // returned as hexString with status true.
        String hexString = TXVodPlayer.getEncryptedPlayKey(originHexStr);
        JSONObject jsObj = new JSONObject();
        jsObj.put("status", true);
        jsObj.put("hexString", hexString);
        callback.invoke(jsObj);

    }


    /**
     * 设置下载路径
     */
    @UniJSMethod(uiThread = false)
    public void setDownloadPath(JSONObject options, UniJSCallback callback) {
        if (false == options.containsKey("path")) {
            callbackParam(callback, "path参数为必填");
            return;
        }

        String endPath = options.getString("path");
        // path is appended to docPath with no separator added, so it needs to start with one; for
        // example docPath "/data/doc" and path "/video" give "/data/doc/video".
        String path = this.docPath + endPath;

        File file = new File(path);
        // Missing directories, parents included, are created before the manager is pointed at
        // them.
        if (file.exists() == false) {
            file.mkdirs();
        }
        this.mManager.setDownloadPath(path);
        callbackSucc(callback);
    }

    /**
     * 通过url开始下载
     */
    @UniJSMethod(uiThread = false)
    public void startDownloadWithUrl(JSONObject options, UniJSCallback callback) {
        if (false == options.containsKey("url") || false == options.containsKey("userName")) {
            callbackParam(callback, "url和userName参数为必填");
            return;
        }
        String url = options.getString("url");
        String userName = options.getString("userName");

        // userName is passed to the SDK with the URL; a null media info means the SDK did not
        // start the task and is answered with code 911.
        TXVodDownloadMediaInfo mediaInfo = this.mManager.startDownloadUrl(url, userName);
        if (mediaInfo == null) {
            callbackFail(callback, "开始下载失败");
            return;
        }
        // Only a started task is recorded, so stopDownloadWithUrl and
        // deleteDownloadMediaInfoWithUrl can later find it by this exact URL string.
        this.mediaInfoListWithUrl.put(url, mediaInfo);

        JSONObject jsMediaInfo = this.dataModel.jsMediaInfo(mediaInfo);
        JSONObject jsObj = new JSONObject();
        jsObj.put("status", true);
        jsObj.put("mediaInfo", jsMediaInfo);
        callback.invoke(jsObj);
    }

    /**
     * 通过fileId开始下载
     */
    @UniJSMethod(uiThread = false)
    public void startDownload(JSONObject options, UniJSCallback callback) {
        // fileId downloads require the server auth check from init to have passed.
        if (this.isAuth == false) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (false == options.containsKey("appId") || false == options.containsKey("fileId")) {
            callbackParam(callback, "appId和fileId参数为必填");
            return;
        }

        // fastjson's getIntValue yields 0 for a null appId.
        int appId = options.getIntValue("appId");
        String fileId = options.getString("fileId");
        // Quality defaults to 0 and is mapped to the SDK value, e.g. JS 7 becomes 1000; an unknown
        // value becomes -911 and is passed to the SDK as such.
        int quality = 0;
        if (options.containsKey("quality")) {
            quality = options.getIntValue("quality");
        }
        int hyQuality = this.dataModel.hyVodQuality(quality);
        String pSign;
        // A caller-supplied pSign takes precedence; otherwise one is requested from the server
        // with appId and fileId.
        if (options.containsKey("pSign")) {
            pSign = options.getString("pSign");
        } else {
            if (this.isAuth) {
                JSONObject params = new JSONObject();
                params.put("appId", appId);
                params.put("fileId", fileId);
                pSign = RYVodPlayerUtils.instance.getPSign("/app/vodplayer/getpsign", params);
            } else {
                callbackParam(callback, "pSign参数为必填");
                return;
            }
        }
        // userName stays null when it is not given.
        String userName;
        if (options.containsKey("userName")) {
            userName = options.getString("userName");
        } else {
            userName = null;
        }

        TXVodDownloadDataSource dataSource = new TXVodDownloadDataSource(appId, fileId, hyQuality, pSign, userName);
        // token is optional and is only set when present.
        if (options.containsKey("token")) {
            dataSource.setToken(options.getString("token"));
        }
        TXVodDownloadMediaInfo mediaInfo = this.mManager.startDownload(dataSource);
        if (mediaInfo == null) {
            callbackFail(callback, "开始下载失败");
            return;
        }
        // Keyed by fileId only, for stopDownload and deleteDownloadMediaInfo.
        this.mediaInfoListWithFileId.put(fileId, mediaInfo);

        JSONObject jsMediaInfo = this.dataModel.jsMediaInfo(mediaInfo);
        JSONObject jsObj = new JSONObject();
        jsObj.put("status", true);
        jsObj.put("mediaInfo", jsMediaInfo);
        callback.invoke(jsObj);

    }

    /**
     * 根据url结束下载
     */
    @UniJSMethod(uiThread = false)
    public void stopDownloadWithUrl(JSONObject options, UniJSCallback callback) {
        if (false == options.containsKey("url")) {
            callbackParam(callback, "url参数为必填");
            return;
        }

        String url = options.getString("url");
        // The lookup uses the in-memory map rather than the manager, so only downloads started
        // through this instance since init can be stopped here.
        TXVodDownloadMediaInfo mediaInfo = this.mediaInfoListWithUrl.get(url);
        if (mediaInfo == null) {
            callbackParam(callback, "url没有对应的下载信息");
            return;
        }
        this.mManager.stopDownload(mediaInfo);
        // The entry is removed after stopping, so a second stop for the same URL answers with code
        // 110, and a later deleteDownloadMediaInfoWithUrl also finds nothing for it.
        this.mediaInfoListWithUrl.remove(url);
        callbackSucc(callback);
    }

    /**
     * 结束下载
     */
    @UniJSMethod(uiThread = false)
    public void stopDownload(JSONObject options, UniJSCallback callback) {
        if (false == options.containsKey("fileId")) {
            callbackParam(callback, "fileId参数为必填");
            return;
        }

        String fileId = options.getString("fileId");
        // Same lookup as the URL variant, keyed by fileId.
        TXVodDownloadMediaInfo mediaInfo = this.mediaInfoListWithFileId.get(fileId);
        if (mediaInfo == null) {
            callbackParam(callback, "fileId没有对应的下载信息");
            return;
        }
        this.mManager.stopDownload(mediaInfo);
        this.mediaInfoListWithFileId.remove(fileId);
        callbackSucc(callback);
    }

    /**
     * 根据url删除下载信息
     */
    @UniJSMethod(uiThread = false)
    public void deleteDownloadMediaInfoWithUrl(JSONObject options, UniJSCallback callback) {
        if (false == options.containsKey("url")) {
            callbackParam(callback, "url参数为必填");
            return;
        }

        String url = options.getString("url");
        TXVodDownloadMediaInfo mediaInfo = this.mediaInfoListWithUrl.get(url);
        if (mediaInfo == null) {
            callbackParam(callback, "url没有对应的下载");
            return;
        }
        // The SDK's boolean becomes the status field, so a failed delete answers with status false
        // rather than an error code, and the map entry is removed either way.
        boolean result = this.mManager.deleteDownloadMediaInfo(mediaInfo);
        this.mediaInfoListWithUrl.remove(url);
        callbackSucc(callback, result);
    }

    /**
     * 删除下载信息
     */
    @UniJSMethod(uiThread = false)
    public void deleteDownloadMediaInfo(JSONObject options, UniJSCallback callback) {
        if (false == options.containsKey("fileId")) {
            callbackParam(callback, "fileId参数为必填");
            return;
        }

        String fileId = options.getString("fileId");
        TXVodDownloadMediaInfo mediaInfo = this.mediaInfoListWithFileId.get(fileId);
        if (mediaInfo == null) {
            callbackParam(callback, "fileId没有对应的下载");
            return;
        }
        // Same as the URL variant: status carries the SDK result and the entry is dropped
        // regardless.
        boolean result = this.mManager.deleteDownloadMediaInfo(mediaInfo);
        this.mediaInfoListWithFileId.remove(fileId);
        callbackSucc(callback, result);
    }

    /**
     * 获取下载信息列表
     */
    @UniJSMethod(uiThread = false)
    public void getDownloadMediaInfoList(JSONObject options, UniJSCallback callback) {
        // The list comes from the manager rather than the maps, so it can include downloads this
        // instance did not start; a null or empty list yields an empty array.
        List<TXVodDownloadMediaInfo> result = this.mManager.getDownloadMediaInfoList();
        JSONArray jsArr = this.dataModel.jsMediaInfoList(result);
        JSONObject jsObj = new JSONObject();
        jsObj.put("status", true);
        jsObj.put("mediaInfoList", jsArr);
        callback.invoke(jsObj);
    }

    /**
     * 获取下载信息
     */
    @UniJSMethod(uiThread = false)
    public void getDownloadMediaInfo(JSONObject options, UniJSCallback callback) {
        if (false == options.containsKey("appId") || false == options.containsKey("fileId")) {
            callbackParam(callback, "appId和fileId参数为必填");
            return;
        }
        int appId = options.getIntValue("appId");
        String fileId = options.getString("fileId");
        int quality = 0;
        if (options.containsKey("quality")) {
            quality = options.getIntValue("quality");
        }
        int hyQuality = this.dataModel.hyVodQuality(quality);

        // Looks the task up by appId, fileId and the mapped quality; a null result is sent as an
        // empty mediaInfo object with status true.
        TXVodDownloadMediaInfo result = this.mManager.getDownloadMediaInfo(appId, fileId, hyQuality);
        JSONObject jsMediaInfo = this.dataModel.jsMediaInfo(result);
        JSONObject jsObj = new JSONObject();
        jsObj.put("status", true);
        jsObj.put("mediaInfo", jsMediaInfo);
        callback.invoke(jsObj);
    }

    /**
     * 通过url获取下载信息
     */
    @UniJSMethod(uiThread = false)
    public void getDownloadMediaInfoWithUrl(JSONObject options, UniJSCallback callback) {
        if (false == options.containsKey("url")) {
            callbackParam(callback, "url参数为必填");
            return;
        }
        String url = options.getString("url");
        // A URL not known to the manager likewise produces an empty mediaInfo with status true.
        TXVodDownloadMediaInfo result = this.mManager.getDownloadMediaInfo(url);
        JSONObject jsMediaInfo = this.dataModel.jsMediaInfo(result);
        JSONObject jsObj = new JSONObject();
        jsObj.put("status", true);
        jsObj.put("mediaInfo", jsMediaInfo);
        callback.invoke(jsObj);
    }


    /**
     * Parameter errors carry code and msg but no status field.
     */
    private void callbackParam(UniJSCallback callback, int code, String msg) {
        JSONObject jsObj = new JSONObject();
        jsObj.put("code", code);
        jsObj.put("msg", msg);
        callback.invoke(jsObj);
    }

    /**
     * Every callbackParam call in this class passes through here, so they all use code 110.
     */
    private void callbackParam(UniJSCallback callback, String msg) {
        callbackParam(callback, 110, msg);
    }

    /**
     * Success replies carry only status; isKeepAlive decides whether the JS callback may be
     * invoked again.
     */
    private void callbackSucc(UniJSCallback callback, Boolean state, Boolean isKeepAlive) {
        JSONObject jsObj = new JSONObject();
        jsObj.put("status", state);
        if (isKeepAlive) {
            callback.invokeAndKeepAlive(jsObj);
        } else {
            callback.invoke(jsObj);
        }

    }

    private void callbackSucc(UniJSCallback callback, Boolean state) {
        callbackSucc(callback, state, false);
    }

    private void callbackSucc(UniJSCallback callback) {
        callbackSucc(callback, true, false);
    }

    /**
     * Same shape as callbackParam; only the default code differs.
     */
    private void callbackFail(UniJSCallback callback, int code, String msg) {
        JSONObject jsObj = new JSONObject();
        jsObj.put("code", code);
        jsObj.put("msg", msg);
        callback.invoke(jsObj);
    }

    /**
     * Both callbackFail uses in this class are for a null media info from the SDK, answered with
     * code 911.
     */
    private void callbackFail(UniJSCallback callback, String msg) {
        callbackFail(callback, 911, msg);
    }
}
