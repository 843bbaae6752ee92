/*
 * Exposes a video-on-demand player to uni-app JavaScript as a page component. Each @UniJSMethod
 * reads a fastjson options object, drives the single TXVodPlayer held in mPlayer, and answers
 * through the given callback with {status:true} or with {code, msg} on failure. init must run
 * first: it sets the licence, may run a server check whose result (isAuth) gates the extra config
 * options and several methods, creates the player and config, and stores docPath in the shared
 * data model. The start methods place a fresh video view in the page container and apply the
 * config. The floating-window methods move that view into a draggable overlay that snaps to a
 * screen side through startScroll and calculateHeight.
 */
package com.garviren.tencentvodplayer;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXBitrateItem;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXPlayInfoParams;
import com.tencent.rtmp.TXPlayerDrmBuilder;
import com.tencent.rtmp.TXPlayerGlobalSetting;
import com.tencent.rtmp.TXTrackInfo;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * All state is held in instance fields, except the two static TRTC fields, which every instance of
 * the component shares; every JS-facing method except the two SDK queries needs the player that
 * init creates.
 */
public class RYVodPlayer extends UniComponent {
    //数据模型
    private RYVodPlayerDataModel dataModel;
    //点播播放器的视图
    private TXCloudVideoView mVodPlayerView;
    //点播播放器的布局
    private View mVodPlayerLayout;
    //点播播放器的画面层
    private RelativeLayout mContainer;
    //悬浮窗的画面层
    private RelativeLayout mFloatingContainer;
    //点播播放器的初始化binding
    private TXVodPlayer mPlayer;
    //点播播放器的配置binding
    private TXVodPlayConfig mVodPlayerConfig;
    //点播播放器的监听binding
    private ITXVodPlayListener mVodPlayerListener;
    //点播播放器的监听JS方法callback
    private UniJSCallback mVodPlayerListenCallback;
    //本地文件的储存路径
    private String docPath;
    //悬浮窗是否被拖动
    private boolean mIsMove;
    //屏幕的宽度
    private int mScreenWidth;
    /**
     * Width of the floating overlay in pixels; at release the right-edge snap target is
     * mScreenWidth minus this value.
     */
    private int mWidth;
    //触摸的起始坐标
    private int mStartX;
    /**
     * mStartX/mStartY hold the raw screen position at ACTION_DOWN and stay fixed for the whole
     * gesture, so the drag-or-tap test at release measures total travel, not the last step.
     */
    private int mStartY;
    //触摸的终止坐标
    private int mStopX;
    /**
     * Raw screen position at ACTION_UP; a difference of 5 px or more from the start on either axis
     * marks the gesture as a drag.
     */
    private int mStopY;
    //记录触碰的位置
    private int mTouchStartX;
    /**
     * Reset at ACTION_DOWN and moved forward on every ACTION_MOVE, so each move shifts the window
     * only by the delta since the previous event rather than since the press.
     */
    private int mTouchStartY;
    //记录当前的位置(屏幕)
    private int mTouchCurrentX;
    /**
     * Last raw position seen during a move; its x decides at release which screen side the overlay
     * snaps to.
     */
    private int mTouchCurrentY;
    //WindowManager管理布局
    private WindowManager mWindowManager;
    //布局参数
    private WindowManager.LayoutParams mWindowLayoutParams;
    //悬浮小窗的布局
    private View floatingViewLayout;
    //是否处于悬浮窗状态
    private boolean isFloating;
    //校验结果
    private boolean isAuth;

    //点播播放器的trtc的初始化binding
    public static Object mVodTrtcCloud;

    private static Object mTrtcCloud;

    //UniApp组件的构造函数
    public RYVodPlayer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        // Only forwards to UniComponent; the player, its config and the data model are created
        // later by init, not here.
        super(instance, parent, basicComponentData);
    }

    //创建组件的宿主视图
    @Override
    protected View initComponentHostView(Context context) {
        // Inflates the vod_player layout. mContainer is the RelativeLayout inside it that every
        // start method adds the video view to and that the floating-window exit methods return the
        // view to.
        mVodPlayerLayout = View.inflate(context, R.layout.vod_player, null);
        mContainer = mVodPlayerLayout.findViewById(R.id.container);
        return mVodPlayerLayout;
    }

    /**
     * Only delegates to the parent; no player call is made when the page resumes.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    /**
     * Only delegates to the parent; playback is not paused here when the page goes to the
     * background.
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    //页面销毁时停止播放并移除播放器视图
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // mPlayer is null if init never ran or destroy already cleared it, so the stop call is
        // skipped in that case.
        if (mPlayer != null) {
            mPlayer.stopPlay(true); // true代表清除最后一帧画面
        }
        mContainer.removeView(mVodPlayerView);
        mVodPlayerView = null;
        mPlayer = null;
        // An open floating window is removed from the WindowManager too, or it stays on screen.
        if (isFloating) {
            mWindowManager.removeView(floatingViewLayout);
        }
    }


    /**
     * The only method that creates mPlayer, mVodPlayerConfig and dataModel, so every player method
     * depends on it. Steps run in order: request storage permissions, require licence.url and
     * licence.key, optionally run the server check, build player and config, then require docPath.
     * A failed check answers code 110 and returns; because docPath is checked last, a call missing
     * only docPath still leaves a new player and config built.
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {
        // Permissions are only requested here; the request does not block, so init carries on
        // whether or not the user grants them.
        this.checkPermission();
        // The licence is checked before anything else, so a call without it returns before isAuth,
        // mPlayer or dataModel are touched.
        if (options.containsKey("licence")) {
            JSONObject licence = options.getJSONObject("licence");
            if (licence.containsKey("url") && licence.containsKey("key")) {
                //设置licence
                this.setLicenceUrl(licence.getString("url"), licence.getString("key"));
            } else {
                this.callbackParam(callback, "licence的url和key参数为必填");
                return;
            }
        } else {
            this.callbackParam(callback, "licence参数为必填");
            return;
        }
        //获取是否需要校验, 默认无需校验
        boolean isServerAuth = options.containsKey("isServerAuth") ? options.getBooleanValue("isServerAuth") : false;
        //如果需要服务端校验
        if (isServerAuth) {
            //获取appId参数
            if (!options.containsKey("appId")) {
                this.callbackParam(callback, "启用isServerAuth设置时appId参数为必填");
                return;
            }
            String appId = options.getString("appId");
            //获取包名
            String packageName = this.getContext().getPackageName();
            //开始校验
            JSONObject data = new JSONObject();
            data.put("appId", appId);
            data.put("packageName", packageName);
            data.put("module", "vodplayer");
            // appId, the app's package name and the fixed module name are handed to
            // RYVodPlayerUtils.checkAuth with the given path; its boolean becomes isAuth, which
            // decides whether the config block below runs and whether the isAuth-gated methods
            // work.
            this.isAuth = RYVodPlayerUtils.getInstance().checkAuth("/app/vodplayer/auth", data);
        } else {
            // Without the server check isAuth is false, so the whole config block below is skipped
            // and every isAuth-gated method answers code 110.
            this.isAuth = false;
        }
        //获取数据模型对象
        dataModel = RYVodPlayerDataModel.getInstance();
        // Cleared so onActivityDestroy does not try to remove an overlay that has not been added.
        isFloating = false;

        //创建点播播放器的初始化binding
        mPlayer = new TXVodPlayer(this.getContext());
        //创建点播播放器的配置binding
        mVodPlayerConfig = new TXVodPlayConfig();
        // Every option in this block is ignored unless the server check passed; with isAuth false,
        // mVodPlayerConfig stays as newly constructed.
        if (this.isAuth) {
            //获取用户指定的在本地存储SDK播放过程中下载的媒体文件的文件夹
            if (options.containsKey("cacheFolderPath")) {
                // TXPlayerGlobalSetting is called statically, so the cache folder and the max
                // cache size apply process-wide, unlike the per-player config setters below.
                TXPlayerGlobalSetting.setCacheFolderPath(options.getString("cacheFolderPath"));
            }
            //获取播放器内部缓存的大小
            if (options.containsKey("maxCacheSizeMB")) {
                TXPlayerGlobalSetting.setMaxCacheSize(options.getIntValue("maxCacheSizeMB"));
            }
            //获取播放器在播放出错后的自动重试次数
            if (options.containsKey("connectRetryCount")) {
                int connectRetryCount = options.getIntValue("connectRetryCount");
                mVodPlayerConfig.setConnectRetryCount(connectRetryCount);
            }
            //获取每次重试的间隔时间
            if (options.containsKey("connectRetryInterval")) {
                int connectRetryInterval = options.getIntValue("connectRetryInterval");
                mVodPlayerConfig.setConnectRetryInterval(connectRetryInterval);
            }
            //获取点播底层协议的网络读和连接超时时间
            if (options.containsKey("timeout")) {
                int timeout = options.getIntValue("timeout");
                mVodPlayerConfig.setTimeout(timeout);
            }
            //获取http/https的协议头
            if (options.containsKey("headers")) {
                JSONObject headers = options.getJSONObject("headers");
                // Copied key by key because setHeaders takes a map of strings; getString turns
                // numbers or booleans in the JSON into their string form.
                HashMap<String, String> headerMap = new HashMap<String, String>();
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    headerMap.put(key, headers.getString(key));
                }
                mVodPlayerConfig.setHeaders(headerMap);
            }
            // 获取是否精准seek
            if (options.containsKey("enableAccurateSeek")) {
                boolean enableAccurateSeek = options.getBooleanValue("enableAccurateSeek");
                mVodPlayerConfig.setEnableAccurateSeek(enableAccurateSeek);
            }

            // 是否自动根据视频的旋转角度调整视频角度
            if (options.containsKey("autoRotate")) {
                boolean autoRotate = options.getBooleanValue("autoRotate");
                mVodPlayerConfig.setAutoRotate(autoRotate);
            }
            //获取是否由SDK层面处理切换码流
            if (options.containsKey("smoothSwitchBitrate")) {
                boolean smoothSwitchBitrate = options.getBooleanValue("smoothSwitchBitrate");
                mVodPlayerConfig.setSmoothSwitchBitrate(smoothSwitchBitrate);
            }
            //设置缓存落地到本地文件的格式
            if (options.containsKey("cacheMp4ExtName")) {
                String cacheMp4ExtName = options.getString("cacheMp4ExtName");
                mVodPlayerConfig.setCacheMp4ExtName(cacheMp4ExtName);
            }
            //设置监听时间间隔
            if (options.containsKey("progressInterval")) {
                int progressInterval = options.getIntValue("progressInterval");
                mVodPlayerConfig.setProgressInterval(progressInterval);
            }
            //设置最大缓冲区
            if (options.containsKey("maxBufferSize")) {
                int maxBufferSize = options.getIntValue("maxBufferSize");
                mVodPlayerConfig.setMaxBufferSize(maxBufferSize);
            }
            //设置最大预加载大小
            if (options.containsKey("maxPreloadSize")) {
                int maxPreloadSize = options.getIntValue("maxPreloadSize");
                mVodPlayerConfig.setMaxPreloadSize(maxPreloadSize);
            }
            //设置HLS加密的key和iv
            if (options.containsKey("overlayKey")) {
                String overlayKey = options.getString("overlayKey");
                mVodPlayerConfig.setOverlayKey(overlayKey);
            }
            if (options.containsKey("overlayIv")) {
                String overlayIv = options.getString("overlayIv");
                mVodPlayerConfig.setOverlayIv(overlayIv);
            }
            //设置是否开启后处理
            if (options.containsKey("enableRenderProcess")) {
                boolean enableRenderProcess = options.getBooleanValue("enableRenderProcess");
                mVodPlayerConfig.setEnableRenderProcess(enableRenderProcess);
            }
            //设置优先播放的分辨率
            if (options.containsKey("preferredResolution")) {
                int preferredResolution = options.getIntValue("preferredResolution");
                mVodPlayerConfig.setPreferredResolution(preferredResolution);
            }
            //设置媒资类型
            if (options.containsKey("mediaType")) {
                int mediaType = options.getIntValue("mediaType");
                // The JS mediaType number is mapped by the data model's hyMediaType into the value
                // the config expects; the mapping itself lives in RYVodPlayerDataModel.
                int hyMediaType = dataModel.hyMediaType(mediaType);
                mVodPlayerConfig.setMediaType(hyMediaType);
            }
            //设置扩展信息
            if (options.containsKey("extInfoMap")) {
                JSONObject extInfoMap = options.getJSONObject("extInfoMap");
                // A raw Map keeps each JSON value as fastjson parsed it, so nested objects stay
                // JSONObject; unlike headers, nothing is converted to strings.
                Map map = new HashMap();
                for (Map.Entry<String,Object> item:extInfoMap.entrySet()) {
                    map.put(item.getKey(),item.getValue());
                }
                mVodPlayerConfig.setExtInfo(map);
            }
        }
        //本地文件的储存路径, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径
        if (!options.containsKey("docPath")) {
            this.callbackParam(callback, "docPath为必填项, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径");
            return;
        }
        this.docPath = options.getString("docPath");
        dataModel.setPath(this.docPath);
        // Answered once with invoke, so this callback cannot be reused for later events.
        this.callbackSucc(callback);
    }

    /**
     * Registers one kept-alive JS callback that receives every forwarded player event as
     * {eventType, param}. A later call replaces both the stored callback and the listener set on
     * the player. Needs mPlayer from init.
     */
    @UniJSMethod(uiThread = false)
    public void setVodPlayerListener(JSONObject options, UniJSCallback callback) {
        this.mVodPlayerListenCallback = callback;
        // The listener reads the field mVodPlayerListenCallback at event time rather than
        // capturing the argument, so once removeVodPlayerListener clears the field, events that
        // still arrive are dropped.
        mVodPlayerListener = new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
                // Every bundle entry is copied into param unchanged, so JS sees the player's own
                // keys next to the eventType name chosen by the switch.
                JSONObject parameter = new JSONObject();
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    parameter.put(key, bundle.get(key));
                }
                JSONObject result = new JSONObject();
                // Only the listed event codes are forwarded, each under the eventType name written
                // in its case; any other code matches no case and is dropped. Each case checks the
                // callback for null first because removal may have cleared it.
                switch (event) {
                    case 2003:
                        //收到首帧
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onRcvFirstIFrame");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2004:
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onPlayBegin");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2013:
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onVodPlayPrepared");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2005:
                        if (mVodPlayerListenCallback == null) break;
                        // Progress events also copy three millisecond values to top-level fields;
                        // Bundle.getInt gives 0 for a key that is missing, so an incomplete bundle
                        // reports 0 rather than failing. For example, progress 15000 and duration
                        // 60000 mean a quarter of the media has been played.
                        int playable = bundle.getInt("EVT_PLAYABLE_DURATION_MS");
                        int progress = bundle.getInt("EVT_PLAY_PROGRESS_MS");
                        int duration = bundle.getInt("EVT_PLAY_DURATION_MS");
                        result.put("eventType", "onPlayProgress");
                        result.put("playable", playable);
                        result.put("progress", progress);
                        result.put("duration", duration);
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2006:
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onPlayEnd");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2007:
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onPlayLoading");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2101:
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onWarningVideoDecodeFail");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2102:
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onWarningAudioDecodeFail");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2103:
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onWarningReconnect");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2009:
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onChangeResolution");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2011:
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onChangeRotation");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2106:
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onWarningHwAccelerationFail");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case 2014:
                        //加载结束
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onVodLoadingEnd");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case -2305:
                        //HLS 解密密钥获取失败
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onErrHlsKey");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                    case -2301:
                        // 网络断连, 重试失败
                        if (mVodPlayerListenCallback == null) break;
                        result.put("eventType", "onErrNetDisconnect");
                        result.put("param", parameter);
                        mVodPlayerListenCallback.invokeAndKeepAlive(result);
                        break;
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
                // Network status updates reach the listener but are not forwarded; the method only
                // checks the callback and returns.
                if (mVodPlayerListenCallback == null) return;
            }
        };
        //设置播放器的监听
        mPlayer.setVodListener(mVodPlayerListener);
        //回调参数
        JSONObject result = new JSONObject();
        result.put("status", true);
        // The registration is confirmed on the same kept-alive callback as {status:true} without
        // an eventType, so the JS handler gets this message before any event message.
        mVodPlayerListenCallback.invokeAndKeepAlive(result);
    }

    /**
     * Detaching the listener from the player stops events at their source; clearing the field also
     * makes any event already being handled drop its message. The answer goes to this call's own
     * callback, since the event callback has just been cleared.
     */
    @UniJSMethod(uiThread = false)
    public void removeVodPlayerListener(JSONObject options, UniJSCallback callback) {
        if (mVodPlayerListenCallback != null) {
            mVodPlayerListenCallback = null;
        }
        mPlayer.setVodListener(null);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void destroy(JSONObject options, UniJSCallback callback) {
        // destroy stops the player and removes its view, then drops the references. Any later call
        // that uses mPlayer or dataModel then needs init to be run again.
        if (mPlayer != null) {
            mPlayer.stopPlay(true);
        }
        // The view is removed here, but an open floating overlay and isFloating are left as they
        // are; only onActivityDestroy and the exit methods take the overlay down.
        mContainer.removeView(mVodPlayerView);
        mVodPlayerView = null;
        mPlayer = null;
        dataModel = null;
        this.callbackSucc(callback);
    }

    /**
     * Queries the SDK statically and does not touch mPlayer, so it works even before init.
     */
    @UniJSMethod(uiThread = false)
    public void getSDKVersionStr(JSONObject options, UniJSCallback callback) {
        //获取SDK的版本号
        String versionStr = TXLiveBase.getSDKVersionStr();
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("version", versionStr);
        callback.invoke(result);
    }

    /**
     * Also independent of mPlayer; note the reply key is spelled license while the init option is
     * spelled licence.
     */
    @UniJSMethod(uiThread = false)
    public void getLicenceInfo(JSONObject options, UniJSCallback callback) {
        String licenceInfo = TXLiveBase.getInstance().getLicenceInfo(getContext());
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("license", licenceInfo);
        callback.invoke(result);
    }

    /**
     * Requires the key time; its float value goes to the player unchanged, with no range check
     * here.
     */
    @UniJSMethod(uiThread = false)
    public void setStartTime(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("time")) {
            this.callbackParam(callback, "time参数为必填");
            return;
        }
        float time = options.getFloatValue("time");
        //设置播放起始时间
        mPlayer.setStartTime(time);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void startVodPlay(JSONObject options, UniJSCallback callback) {
        // Each start creates a new video view inside the container. The rect values go through
        // dipToPix first and are used as the view's size and top-left margins.
        if (options.containsKey("rect") && options.containsKey("url")) {
            JSONObject rect = options.getJSONObject("rect");
            // dipToPix scales each value by densityDpi / 160. For example, at densityDpi 480, rect
            // {x:10, y:20, w:360, h:200} becomes left and top margins of 30 and 60 px and a view
            // of 1080 x 600 px.
            int x = this.dipToPix(rect.getIntValue("x"));
            int y = this.dipToPix(rect.getIntValue("y"));
            int w = this.dipToPix(rect.getIntValue("w"));
            int h = this.dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams vpLayoutParams = new RelativeLayout.LayoutParams(w, h);
            vpLayoutParams.setMargins(x, y, 0, 0);
            // The view from any earlier start is removed before a new one is added, so repeated
            // starts do not stack views in the container.
            mContainer.removeView(mVodPlayerView);
            mVodPlayerView = new TXCloudVideoView(this.getContext());
            mContainer.addView(mVodPlayerView, vpLayoutParams);
            //播放器挂载视频视图
            mPlayer.setPlayerView(mVodPlayerView);
            //配置项设置
            mPlayer.setConfig(mVodPlayerConfig);
            String url = options.getString("url");
            // A return of 0 answers success; -5 and -1 get the messages written below, and any
            // other code is answered with its code and a null msg.
            int code = mPlayer.startVodPlay(url);
            if (code == 0) {
                this.callbackSucc(callback);
            } else {
                String msg = null;
                //licence 不合法
                if (code == -5) {
                    msg = "licence 不合法，播放失败";
                } else if (code == -1) {
                    msg = "播放失败";
                }
                this.callbackFail(callback, code, msg);
            }
        } else {
            this.callbackFail(callback, "rect和url参数为必填");
        }
    }

    /**
     * Same view setup as startVodPlay, but plays through a TXPlayerDrmBuilder. drmBuilder's three
     * URLs are read with getString, so a missing one arrives as null and goes to the builder as
     * is. Unlike startPlayWithParams, it does not check isAuth.
     */
    @UniJSMethod(uiThread = true)
    public void startPlayDrm(JSONObject options, UniJSCallback callback) {
        if (options.containsKey("rect") && options.containsKey("drmBuilder")) {
            JSONObject rect = options.getJSONObject("rect");
            int x = this.dipToPix(rect.getIntValue("x"));
            int y = this.dipToPix(rect.getIntValue("y"));
            int w = this.dipToPix(rect.getIntValue("w"));
            int h = this.dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams vpLayoutParams = new RelativeLayout.LayoutParams(w, h);
            vpLayoutParams.setMargins(x, y, 0, 0);
            mContainer.removeView(mVodPlayerView);
            mVodPlayerView = new TXCloudVideoView(this.getContext());
            mContainer.addView(mVodPlayerView, vpLayoutParams);
            //播放器挂载视频视图
            mPlayer.setPlayerView(mVodPlayerView);
            //配置项设置
            mPlayer.setConfig(mVodPlayerConfig);
            JSONObject drmBuilder = options.getJSONObject("drmBuilder");
            String deviceCertificateUrl = drmBuilder.getString("deviceCertificateUrl");
            String keyLicenseUrl = drmBuilder.getString("keyLicenseUrl");
            String playUrl = drmBuilder.getString("playUrl");
            TXPlayerDrmBuilder txPlayerDrmBuilder = new TXPlayerDrmBuilder();
            txPlayerDrmBuilder.setDeviceCertificateUrl(deviceCertificateUrl);
            txPlayerDrmBuilder.setKeyLicenseUrl(keyLicenseUrl);
            txPlayerDrmBuilder.setPlayUrl(playUrl);
            // Any nonzero return is answered with the same message, with the player's code passed
            // through.
            int code = mPlayer.startPlayDrm(txPlayerDrmBuilder);
            if (code == 0) {
                this.callbackSucc(callback);
            } else {
                this.callbackFail(callback, code, "播放失败");
            }
        } else {
            this.callbackFail(callback, "rect和drmBuilder参数为必填");
        }
    }

    /**
     * Plays by file identity rather than by URL: authParams.appId, fileId and sign build a
     * TXPlayInfoParams. The isAuth check and the key checks run before the view is replaced, so a
     * rejected call leaves the current view and playback in place.
     */
    @UniJSMethod(uiThread = true)
    public void startPlayWithParams(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (options.containsKey("rect") && options.containsKey("authParams")) {
            JSONObject rect = options.getJSONObject("rect");
            JSONObject authParams = options.getJSONObject("authParams");
            if (!authParams.containsKey("appId") || !authParams.containsKey("fileId") || !authParams.containsKey("sign")) {
                this.callbackParam(callback, "authParams: appId、fileId和sign参数为必填");
                return;
            }
            int x = this.dipToPix(rect.getIntValue("x"));
            int y = this.dipToPix(rect.getIntValue("y"));
            int w = this.dipToPix(rect.getIntValue("w"));
            int h = this.dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams vpLayoutParams = new RelativeLayout.LayoutParams(w, h);
            vpLayoutParams.setMargins(x, y, 0, 0);
            mContainer.removeView(mVodPlayerView);
            mVodPlayerView = new TXCloudVideoView(this.getContext());
            mContainer.addView(mVodPlayerView, vpLayoutParams);
            //播放器挂载视频视图
            mPlayer.setPlayerView(mVodPlayerView);
            //配置项设置
            mPlayer.setConfig(mVodPlayerConfig);
            // Read with getIntValue, so a digit string is converted to an int; the key check above
            // already requires the key to be present.
            int appId = authParams.getIntValue("appId");
            String fileId = authParams.getString("fileId");
            String sign = authParams.getString("sign");
            TXPlayInfoParams txPlayInfoParams = new TXPlayInfoParams(appId, fileId, sign);
            int code = mPlayer.startVodPlay(txPlayInfoParams);
            if (code == 0) {
                this.callbackSucc(callback);
            } else {
                this.callbackFail(callback, code, "播放失败");
            }
        } else {
            this.callbackFail(callback, "rect和authParams参数为必填");
        }
    }

    /**
     * Moves or resizes the existing view without restarting playback. Needs a view from a start
     * method, because stopPlay and destroy set mVodPlayerView to null.
     */
    @UniJSMethod(uiThread = true)
    public void updatePlayerView(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (options.containsKey("rect")) {
            JSONObject rect = options.getJSONObject("rect");
            int x = this.dipToPix(rect.getIntValue("x"));
            int y = this.dipToPix(rect.getIntValue("y"));
            int w = this.dipToPix(rect.getIntValue("w"));
            int h = this.dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams vpLayoutParams = new RelativeLayout.LayoutParams(w, h);
            vpLayoutParams.setMargins(x, y, 0, 0);
            // The new params replace the old ones, so this rect alone sets the size and margins;
            // it uses the same dp to px conversion as the start methods.
            mVodPlayerView.setLayoutParams(vpLayoutParams);
        }
        // isFront defaults to false, so a call with only rect never changes the view's stacking
        // order.
        if (options.containsKey("isFront") ? options.getBooleanValue("isFront") : false) {
            //将播放器视图置于最前并刷新布局
            mVodPlayerView.bringToFront();
            // bringToFront reorders the container's children; requestLayout and invalidate make
            // the container measure and draw again in the new order.
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void stopPlay(JSONObject options, UniJSCallback callback) {
        // isClear defaults to false; with true the player also drops its last frame, as in
        // onActivityDestroy.
        boolean isClear = options.containsKey("isClear") ? options.getBooleanValue("isClear") : false;
        int code = mPlayer.stopPlay(isClear);
        // The view is removed and its reference dropped whatever code the player returned, so
        // updatePlayerView and the floating methods need a new start first.
        mContainer.removeView(mVodPlayerView);
        mVodPlayerView = null;
        if (code == 0) {
            this.callbackSucc(callback);
        } else {
            this.callbackFail(callback, code, "停止播放失败");
        }
    }

    /**
     * Query methods like this one read one value from mPlayer and answer {status:true, key: value}
     * once with invoke; all of them need init to have run.
     */
    @UniJSMethod(uiThread = false)
    public void isPlaying(JSONObject options, UniJSCallback callback) {
        boolean isPlaying = mPlayer.isPlaying();
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("isPlaying", isPlaying);
        callback.invoke(result);
    }

    /**
     * Pause and resume answer success as soon as the player call returns; the change in playback
     * shows up to JS only through events.
     */
    @UniJSMethod(uiThread = false)
    public void pause(JSONObject options, UniJSCallback callback) {
        mPlayer.pause();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void resume(JSONObject options, UniJSCallback callback) {
        mPlayer.resume();
        this.callbackSucc(callback);
    }

    /**
     * value is required and passed to the player as a float with no range check here.
     */
    @UniJSMethod(uiThread = false)
    public void seek(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("value")) {
            this.callbackParam(callback, "value参数为必填");
            return;
        }
        float value = options.getFloatValue("value");
        mPlayer.seek(value);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getCurrentPlaybackTime(JSONObject options, UniJSCallback callback) {
        float time = mPlayer.getCurrentPlaybackTime();
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("time", time);
        callback.invoke(result);
    }

    @UniJSMethod(uiThread = false)
    public void getDuration(JSONObject options, UniJSCallback callback) {
        float duration = mPlayer.getDuration();
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("duration", duration);
        callback.invoke(result);
    }

    @UniJSMethod(uiThread = false)
    public void getPlayableDuration(JSONObject options, UniJSCallback callback) {
        // The player's buffer duration is reported under the key duration, the same key
        // getDuration uses, so JS tells them apart only by which method it called.
        float duration = mPlayer.getBufferDuration();
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("duration", duration);
        callback.invoke(result);
    }

    @UniJSMethod(uiThread = false)
    public void getWidth(JSONObject options, UniJSCallback callback) {
        // This is the player's own width value, separate from the view size set through rect.
        int width = mPlayer.getWidth();
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("width", width);
        callback.invoke(result);
    }

    @UniJSMethod(uiThread = false)
    public void getHeight(JSONObject options, UniJSCallback callback) {
        int height = mPlayer.getHeight();
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("height", height);
        callback.invoke(result);
    }

    /**
     * The JS number is mapped by dataModel.hyRenderRotation before it reaches the player, so this
     * needs the data model that init creates and destroy clears.
     */
    @UniJSMethod(uiThread = true)
    public void setRenderRotation(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("rotation")) {
            this.callbackParam(callback, "rotation参数为必填");
            return;
        }
        int rotation = options.getIntValue("rotation");
        int hyRotation = dataModel.hyRenderRotation(rotation);
        mPlayer.setRenderRotation(hyRotation);
        this.callbackSucc(callback);
    }

    /**
     * Same pattern as setRenderRotation: mode goes through dataModel.hyRenderMode before reaching
     * the player.
     */
    @UniJSMethod(uiThread = true)
    public void setRenderMode(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("mode")) {
            this.callbackParam(callback, "mode参数为必填");
            return;
        }
        int mode = options.getIntValue("mode");
        int hyMode = dataModel.hyRenderMode(mode);
        mPlayer.setRenderMode(hyMode);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMute(JSONObject options, UniJSCallback callback) {
        // isMute defaults to false, so a call without the key unmutes.
        boolean isMute = options.containsKey("isMute") ? options.getBooleanValue("isMute") : false;
        mPlayer.setMute(isMute);
        this.callbackSucc(callback);
    }

    /**
     * volume is required and passed as an int with no range check here.
     */
    @UniJSMethod(uiThread = false)
    public void setAudioPlayoutVolume(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("volume")) {
            this.callbackParam(callback, "volume参数为必填");
            return;
        }
        int volume = options.getIntValue("volume");
        mPlayer.setAudioPlayoutVolume(volume);
        this.callbackSucc(callback);
    }

    /**
     * Answers later: the callback is invoked only when the player delivers the bitmap. The file
     * name is a random UUID under a fixed relative folder, so repeated snapshots get different
     * names; dataModel.jsImage receives the bitmap and that relative path, and whatever path it
     * returns is sent to JS.
     */
    @UniJSMethod(uiThread = true)
    public void snapshot(JSONObject options, UniJSCallback callback) {
        mPlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                String path = "tencent/vodPlayer/" + UUID.randomUUID().toString() + ".png";
                path = dataModel.jsImage(bitmap, path);
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("path", path);
                callback.invoke(result);
            }
        });
    }

    /**
     * rate is required and passed as a float with no bounds check here.
     */
    @UniJSMethod(uiThread = false)
    public void setRate(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("rate")) {
            this.callbackParam(callback, "rate参数为必填");
            return;
        }
        float rate = options.getFloatValue("rate");
        mPlayer.setRate(rate);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getSupportedBitrates(JSONObject options, UniJSCallback callback) {
        ArrayList<TXBitrateItem> bitrateItems = mPlayer.getSupportedBitrates();
        // The player's bitrate list is converted by the data model into a JSONArray sent under
        // bitrateList.
        JSONArray jsBitrateItems = dataModel.jsBitrateItemList(bitrateItems);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("bitrateList", jsBitrateItems);
        callback.invoke(result);
    }

    @UniJSMethod(uiThread = false)
    public void getBitrateIndex(JSONObject options, UniJSCallback callback) {
        int bitrateIndex = mPlayer.getBitrateIndex();
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("index", bitrateIndex);
        callback.invoke(result);
    }

    @UniJSMethod(uiThread = false)
    public void setBitrateIndex(JSONObject options, UniJSCallback callback) {
        // index is required and passed to the player as an int with no range check against the
        // bitrate list.
        if (!options.containsKey("index")) {
            this.callbackParam(callback, "index参数为必填");
            return;
        }
        int index = options.getIntValue("index");
        mPlayer.setBitrateIndex(index);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void setMirror(JSONObject options, UniJSCallback callback) {
        // isMirror defaults to false, so a call without the key turns mirroring off.
        boolean isMirror = options.containsKey("isMirror") ? options.getBooleanValue("isMirror") : false;
        mPlayer.setMirror(isMirror);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setEnableHWAcceleration(JSONObject options, UniJSCallback callback) {
        // enable defaults to false, so a call without the key turns hardware decoding off.
        boolean enable = options.containsKey("enable") ? options.getBooleanValue("enable") : false;
        mPlayer.enableHardwareDecode(enable);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAutoPlay(JSONObject options, UniJSCallback callback) {
        // isAutoPlay defaults to false when the key is missing.
        boolean isAutoPlay = options.containsKey("isAutoPlay") ? options.getBooleanValue("isAutoPlay") : false;
        mPlayer.setAutoPlay(isAutoPlay);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setToken(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("token")) {
            this.callbackParam(callback, "token参数为必填");
            return;
        }
        // token is required and handed to the player as a string.
        String token = options.getString("token");
        mPlayer.setToken(token);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setLoop(JSONObject options, UniJSCallback callback) {
        // isLoop defaults to false, so a call without the key turns looping off.
        boolean isLoop = options.containsKey("isLoop") ? options.getBooleanValue("isLoop") : false;
        mPlayer.setLoop(isLoop);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void isLoop(JSONObject options, UniJSCallback callback) {
        boolean isLoop = mPlayer.isLoop();
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("isLoop", isLoop);
        callback.invoke(result);
    }

    /**
     * Moves the current player view out of the page into a system overlay at rect, converted to
     * pixels, then wires dragging, edge snapping and taps. On Android O and later, adding such a
     * window needs the overlay permission from the user, and a video view must already exist from
     * a start method.
     */
    @UniJSMethod(uiThread = true)
    public void enterPictureInPicture(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("rect")) {
            this.callbackParam(callback, "rect参数为必填");
            return;
        }
        JSONObject rect = options.getJSONObject("rect");
        int x = this.dipToPix(rect.getIntValue("x"));
        int y = this.dipToPix(rect.getIntValue("y"));
        int w = this.dipToPix(rect.getIntValue("w"));
        int h = this.dipToPix(rect.getIntValue("h"));
        // Set before the overlay is added, so from here on onActivityDestroy and the exit methods
        // treat the overlay as open.
        isFloating = true;
        //创建wm管理对象
        mWindowManager = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        //创建布局参数
        mWindowLayoutParams = new WindowManager.LayoutParams();
        // Android O and later allow app overlays only as TYPE_APPLICATION_OVERLAY; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //设置布局参数类型
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //设置布局对齐方式(左上角)
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        //设置浮窗不获取焦点
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //设置布局半透明格式
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
        //设置浮窗的初始位置
        mWindowLayoutParams.x = x;
        mWindowLayoutParams.y = y;
        //设置布局宽高
        mWindowLayoutParams.width = w;
        mWindowLayoutParams.height = h;
        //创建浮窗布局
        floatingViewLayout = View.inflate(this.getContext(), R.layout.floating_window, null);
        //创建浮窗层
        mFloatingContainer = floatingViewLayout.findViewById(R.id.container);
        // 移除播放器
        mContainer.removeView(mVodPlayerView);
        // 添加悬浮窗
        mFloatingContainer.addView(mVodPlayerView);
        //添加布局至wm中
        mWindowManager.addView(floatingViewLayout, mWindowLayoutParams);
        //获取屏幕宽度
        mScreenWidth = this.mWindowManager.getDefaultDisplay().getWidth();   //手机屏幕宽度
        mWidth = w;

        // ACTION_DOWN records the start point, each ACTION_MOVE shifts the overlay by the delta
        // since the previous event, and ACTION_UP decides between a tap and a drag that ends with
        // a snap.
        floatingViewLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:  //按下
                        // Reset for each gesture, so a tap after a drag is not taken for a drag;
                        // returning false here lets the view still see the press for its click
                        // handling.
                        mIsMove = false;
                        //x,y为相对于屏幕左上角的横纵坐标
                        mTouchStartX = (int) event.getRawX();
                        mTouchStartY = (int) event.getRawY();
                        //事件源开始的坐标
                        mStartX = (int) event.getRawX();
                        mStartY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE: //移动
                        mTouchCurrentX = (int) event.getRawX();
                        mTouchCurrentY = (int) event.getRawY();
                        if (mWindowManager != null && mFloatingContainer != null) {
                            // For example, with the window at x=100 and the finger moving from
                            // rawX 500 to 520, x becomes 120, and the next delta is measured from
                            // 520.
                            mWindowLayoutParams.x += mTouchCurrentX - mTouchStartX;
                            mWindowLayoutParams.y += mTouchCurrentY - mTouchStartY;
                            //更新位置
                            mWindowManager.updateViewLayout(floatingViewLayout, mWindowLayoutParams);
                        }
                        mTouchStartX = mTouchCurrentX;
                        mTouchStartY = mTouchCurrentY;
                        break;
                    case MotionEvent.ACTION_UP:  //抬起
                        mStopX = (int) event.getRawX();
                        mStopY = (int) event.getRawY();
                        //滑动了一点点，不算移动，还是认为是点击
                        if (Math.abs(mStartX - mStopX) >= 5 || Math.abs(mStartY - mStopY) >= 5) {
                            mIsMove = true;
                            if (mFloatingContainer != null) {
                                mWidth = w;
                                // Snaps by the finger's last move position, not the window's
                                // middle: on a 1080 px screen, rawX above 540 animates x to 1080 -
                                // mWidth, otherwise to 0.
                                if (mTouchCurrentX > mScreenWidth / 2) { //贴右
                                    startScroll(mWindowLayoutParams.x, mScreenWidth - mWidth, false);
                                } else {  //贴左
                                    startScroll(mWindowLayoutParams.x, 0, true);
                                }
                            }
                        }
                        break;
                }
                //拖动时消费事件, 否则返回false以触发点击事件
                return mIsMove;
            }
        });


        //给浮窗布局设置点击事件
        floatingViewLayout.setOnClickListener(new View.OnClickListener() {
            // Fires onFloatingTap with an empty map. It runs only for gestures where onTouch
            // returned false at release, that is for taps, because a drag returns true and so the
            // view never sees the release as a click.
            @Override
            public void onClick(View v) { // 悬浮窗被点击时通知前端
                HashMap<String, Object> param = new HashMap<String, Object>();
                fireEvent("onFloatingTap", param);
            }
        });
        // The JS callback is answered once setup is done; later taps go out through fireEvent, not
        // through this callback.
        this.callbackSucc(callback);
    }

    /**
     * Reverses enterPictureInPicture by moving the view back into mContainer and removing the
     * overlay. It needs the overlay to be open, because mFloatingContainer, mWindowManager and
     * floatingViewLayout are only set by the enter or show methods.
     */
    @UniJSMethod(uiThread = true)
    public void exitPictureInPicture(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        isFloating = false;
        mFloatingContainer.removeView(mVodPlayerView);
        // 添加播放器
        mContainer.addView(mVodPlayerView);
        //从windowManager中移除浮窗布局
        mWindowManager.removeView(floatingViewLayout);
        this.callbackSucc(callback);
    }

    /**
     * Passes the static mVodTrtcCloud as it stands; nothing in this class assigns it, so it must
     * be set from elsewhere before this call.
     */
    @UniJSMethod(uiThread = false)
    public void attachTrtc(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Like detachTRTC and the four publish calls below, this ignores options and answers
        // {status:true} once the player call returns.
        mPlayer.attachTRTC(mVodTrtcCloud);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void detachTRTC(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mPlayer.detachTRTC();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void publishVideo(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mPlayer.publishVideo();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void publishAudio(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mPlayer.publishAudio();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void unpublishVideo(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mPlayer.unpublishVideo();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void unpublishAudio(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mPlayer.unpublishAudio();
        this.callbackSucc(callback);
    }

    /**
     * Runs the same steps as enterPictureInPicture: same overlay params, view move, drag, snap and
     * tap handling. Both write the same fields, so either can be paired with hideFloatingWindow or
     * exitPictureInPicture.
     */
    @UniJSMethod(uiThread = true)
    public void showFloatingWindow(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("rect")) {
            this.callbackParam(callback, "rect参数为必填");
            return;
        }
        JSONObject rect = options.getJSONObject("rect");
        int x = this.dipToPix(rect.getIntValue("x"));
        int y = this.dipToPix(rect.getIntValue("y"));
        int w = this.dipToPix(rect.getIntValue("w"));
        int h = this.dipToPix(rect.getIntValue("h"));
        isFloating = true;
        //创建wm管理对象
        mWindowManager = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        //创建布局参数
        mWindowLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //设置布局参数类型
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //设置布局对齐方式(左上角)
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        //设置浮窗不获取焦点
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //设置布局半透明格式
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
        //设置浮窗的初始位置
        mWindowLayoutParams.x = x;
        mWindowLayoutParams.y = y;
        //设置布局宽高
        mWindowLayoutParams.width = w;
        mWindowLayoutParams.height = h;
        //创建浮窗布局
        floatingViewLayout = View.inflate(this.getContext(), R.layout.floating_window, null);
        //创建浮窗层
        mFloatingContainer = floatingViewLayout.findViewById(R.id.container);
        // 移除播放器
        mContainer.removeView(mVodPlayerView);
        // 添加悬浮窗
        mFloatingContainer.addView(mVodPlayerView);
        //添加布局至wm中
        mWindowManager.addView(floatingViewLayout, mWindowLayoutParams);
        //获取屏幕宽度
        mScreenWidth = this.mWindowManager.getDefaultDisplay().getWidth();   //手机屏幕宽度
        mWidth = w;

        floatingViewLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:  //按下
                        mIsMove = false;
                        //x,y为相对于屏幕左上角的横纵坐标
                        mTouchStartX = (int) event.getRawX();
                        mTouchStartY = (int) event.getRawY();
                        //事件源开始的坐标
                        mStartX = (int) event.getRawX();
                        mStartY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE: //移动
                        mTouchCurrentX = (int) event.getRawX();
                        mTouchCurrentY = (int) event.getRawY();
                        if (mWindowManager != null && mFloatingContainer != null) {
                            mWindowLayoutParams.x += mTouchCurrentX - mTouchStartX;
                            mWindowLayoutParams.y += mTouchCurrentY - mTouchStartY;
                            //更新位置
                            mWindowManager.updateViewLayout(floatingViewLayout, mWindowLayoutParams);
                        }
                        mTouchStartX = mTouchCurrentX;
                        mTouchStartY = mTouchCurrentY;
                        break;
                    case MotionEvent.ACTION_UP:  //抬起
                        mStopX = (int) event.getRawX();
                        mStopY = (int) event.getRawY();
                        //滑动了一点点，不算移动，还是认为是点击
                        if (Math.abs(mStartX - mStopX) >= 5 || Math.abs(mStartY - mStopY) >= 5) {
                            mIsMove = true;
                            if (mFloatingContainer != null) {
                                // Refreshed from this call's w at each release, so the right-edge
                                // target always matches the overlay this listener belongs to.
                                mWidth = w;
                                if (mTouchCurrentX > mScreenWidth / 2) { //贴右
                                    startScroll(mWindowLayoutParams.x, mScreenWidth - mWidth, false);
                                } else {  //贴左
                                    startScroll(mWindowLayoutParams.x, 0, true);
                                }
                            }
                        }
                        break;
                }
                //拖动时消费事件, 否则返回false以触发点击事件
                return mIsMove;
            }
        });


        //给浮窗布局设置点击事件
        floatingViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 悬浮窗被点击时通知前端
                HashMap<String, Object> param = new HashMap<String, Object>();
                fireEvent("onFloatingTap", param);
            }
        });
        this.callbackSucc(callback);
    }

    /**
     * Same steps as exitPictureInPicture, needing an open overlay for the same reason.
     */
    @UniJSMethod(uiThread = true)
    public void hideFloatingWindow(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        isFloating = false;
        mFloatingContainer.removeView(mVodPlayerView);
        // 添加播放器
        mContainer.addView(mVodPlayerView);
        //从windowManager中移除浮窗布局
        mWindowManager.removeView(floatingViewLayout);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void addSubtitleSource(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("url") || !options.containsKey("name") || !options.containsKey("mimeType")) {
            this.callbackParam(callback, "url、name和mimeType参数为必填");
            return;
        }
        String url = options.getString("url");
        String name = options.getString("name");
        int mimeType = options.getIntValue("mimeType");
        // mimeType arrives as a number and hySubtitleMimeType turns it into the string the player
        // expects; url and name go through unchanged.
        String hyMimeType = dataModel.hySubtitleMimeType(mimeType);
        mPlayer.addSubtitleSource(url, name, hyMimeType);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void selectTrack(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("trackIndex")) {
            this.callbackParam(callback, "trackIndex参数为必填");
            return;
        }
        // trackIndex is required and passed to the player as an int; deselectTrack reads it the
        // same way.
        int trackIndex = options.getIntValue("trackIndex");
        mPlayer.selectTrack(trackIndex);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void deselectTrack(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("trackIndex")) {
            this.callbackParam(callback, "trackIndex参数为必填");
            return;
        }
        int trackIndex = options.getIntValue("trackIndex");
        mPlayer.deselectTrack(trackIndex);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getSubtitleTrackInfo(JSONObject options, UniJSCallback callback) {
        List<TXTrackInfo> trackInfoList = mPlayer.getSubtitleTrackInfo();
        // dataModel.jsTrackInfoList converts the player's list into a JSONArray under
        // trackInfoList; getAudioTrackInfo uses the same conversion and key.
        JSONArray jsTrackInfoList = dataModel.jsTrackInfoList(trackInfoList);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("trackInfoList", jsTrackInfoList);
        callback.invoke(result);
    }

    @UniJSMethod(uiThread = false)
    public void getAudioTrackInfo(JSONObject options, UniJSCallback callback) {
        List<TXTrackInfo> trackInfoList = mPlayer.getAudioTrackInfo();
        JSONArray jsTrackInfoList = dataModel.jsTrackInfoList(trackInfoList);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("trackInfoList", jsTrackInfoList);
        callback.invoke(result);
    }

    @UniJSMethod(uiThread = false)
    public void setExtentOptionInfo(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("extInfo")) {
            this.callbackParam(callback, "extInfo参数为必填");
            return;
        }
        // Each entry becomes one setStringOption call on mPlayer directly, not on
        // mVodPlayerConfig; values are read with getString, so numbers and booleans arrive as
        // their string form.
        JSONObject extInfo = options.getJSONObject("extInfo");
        Set<String> keys = extInfo.keySet();
        for (String key : keys) {
            String value = extInfo.getString(key);
            mPlayer.setStringOption(key, value);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void turnOnScreen(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        ((Activity) this.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void turnOffScreen(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        ((Activity) this.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getBrightness(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Reads the system brightness setting, not the window override that setBrightness writes,
        // so the two can differ.
        ContentResolver cResolver = this.getContext().getContentResolver();
        float brightness;
        try {
            //获得当前屏幕亮度的值
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
            // The setting runs 0..255 and is scaled to 0..1; for example, 128 gives about 0.502. A
            // missing setting answers code 911 with the exception message.
            brightness = brightness / 255.0f;
            if (brightness == -1) {
                brightness = 1;
            }
        } catch (Settings.SettingNotFoundException e) {
            this.callbackFail(callback, e.getLocalizedMessage());
            return;
        }
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("value", brightness);
        callback.invoke(result);
    }

    /**
     * Changes only this activity window's brightness and leaves the system setting alone. value is
     * clamped to 0.01..1.0: 1.5 becomes 1.0, and 0 or any negative becomes 0.01.
     */
    @UniJSMethod(uiThread = true)
    public void setBrightness(JSONObject options, UniJSCallback callback) {
        //校验结果, 如果没有通过校验统一回报错
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("value")) {
            this.callbackParam(callback, "value参数为必填");
            return;
        }
        float value = options.getFloatValue("value");
        Window localWindow = ((Activity) this.getContext()).getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.screenBrightness = value;
        if (localLayoutParams.screenBrightness > 1.0F) {
            localLayoutParams.screenBrightness = 1.0F;
        }
        //最低亮度为1%
        if (localLayoutParams.screenBrightness <= 0.01F) {
            localLayoutParams.screenBrightness = 0.01F;
        }
        localWindow.setAttributes(localLayoutParams);
        this.callbackSucc(callback);
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Runtime permission requests exist only from Android M on; below that, the manifest
        // grants apply at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //SDK 23以上权限申请
            List<String> list = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Only permissions not yet granted are requested, all in one dialog, with request code
            // 100; this class does not handle the result.
            if (list.size() != 0) {
                //申请权限
                ActivityCompat.requestPermissions((Activity) this.getContext(), list.toArray(new String[]{}), 100);
            }
        }
    }

    /**
     * 授权licence
     */
    private void setLicenceUrl(String url, String key) {
        //授权licence
        TXLiveBase.getInstance().setLicence(this.getContext(), url, key);
    }

    /**
     * 按屏幕密度换算尺寸
     */
    public int dipToPix(int dip) {
        // Converts dp to px by densityDpi / 160 (DENSITY_DEFAULT) and truncates toward zero: at
        // densityDpi 440, 100 dp gives 100 * 2.75 = 275 px, and 1 dp at 420 gives 2 px rather than
        // 2.625.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        float densityDpi = dm.densityDpi;
        return (int) (dip * (densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * 开启动画
     *
     * @param start      起始位置
     * @param end        结束位置
     * @param isLeftView 是否为贴左
     */
    private void startScroll(final int start, final int end, final boolean isLeftView) {
        // A 300 ms animation runs from the window's x when the finger was lifted to the chosen edge.
        // Each frame rewrites the layout params and pushes them to the WindowManager.
        ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(300);
        // The animator yields a fraction from 0 to 1; x is computed from start and that fraction,
        // not from the animated value, so both branches end exactly at their edge.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mWindowManager != null) {
                    if (floatingViewLayout != null) {
                        // 根据动画进度计算浮窗的横坐标
                        if (isLeftView) { //从右边划到左边, end=0
                            // Snapping to the left edge moves x linearly from the window's x at
                            // release to 0 as the fraction goes from 0 to 1. For example, start 600 at
                            // fraction 0.5 gives x = 300, and at fraction 1 it gives x = 0.
                            mWindowLayoutParams.x = (int) (start * (1 - animation.getAnimatedFraction()));
                        } else {  //从左边划到右边 end=屏幕宽-view的宽
                            // Snapping to the right edge moves x from the window's x at release to
                            // mScreenWidth - mWidth. For example, a 1080 screen, a 300 wide window
                            // and start 400 give x = 400 + 380 * fraction, which ends at 780.
                            mWindowLayoutParams.x = (int) (start + (mScreenWidth - start - mWidth) * animation.getAnimatedFraction());
                        }
                        // y is clamped on every frame, so the snap animation also pulls an overlay
                        // dragged past the top or bottom back on screen.
                        calculateHeight();
                        mWindowManager.updateViewLayout(floatingViewLayout, mWindowLayoutParams);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * 计算高度
     */
    private void calculateHeight() {
        // Clamps mWindowLayoutParams.y to 0..screenHeight - viewHeight - statusBarHeight; the
        // caller pushes the params to the WindowManager. For example, a 2340 px screen, a 600 px
        // overlay and an 80 px status bar give a max y of 1660, so y=1800 becomes 1660 and y=-30
        // becomes 0.
        if (mWindowManager == null) {
            return;
        }
        int viewHeight = floatingViewLayout.getHeight();
        int screenHeight = this.mWindowManager.getDefaultDisplay().getHeight();
        // The platform's status_bar_height dimension is looked up by name and converted to pixels.
        int resourceId = this.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = this.getContext().getResources().getDimensionPixelSize(resourceId);
        if (mWindowLayoutParams.y < 0) {
            mWindowLayoutParams.y = 0;
            //平时y+顶部状态栏永远要小于屏幕的高
        } else if (mWindowLayoutParams.y > screenHeight - viewHeight - statusBarHeight) {
            mWindowLayoutParams.y = (screenHeight - viewHeight - statusBarHeight);
        }
    }

    /**
     * Sends {code, msg} once with invoke; the String overload below fills in code 110, which every
     * isAuth check and missing-key check in this class uses.
     */
    private void callbackParam(UniJSCallback callback, int code, String msg) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        callback.invoke(result);
    }

    private void callbackParam(UniJSCallback callback, String msg) {
        this.callbackParam(callback, 110, msg);
    }

    /**
     * With alive true the JS callback is kept so it can fire again; the two shorter overloads
     * always pass false, so success answers end the callback.
     */
    private void callbackSucc(UniJSCallback callback, boolean status, boolean alive) {
        JSONObject result = new JSONObject();
        result.put("status", status);
        if (alive) {
            callback.invokeAndKeepAlive(result);
        } else {
            callback.invoke(result);
        }
    }

    private void callbackSucc(UniJSCallback callback, boolean status) {
        this.callbackSucc(callback, status, false);
    }

    private void callbackSucc(UniJSCallback callback) {
        this.callbackSucc(callback, true, false);
    }

    /**
     * Same {code, msg} shape as callbackParam; the String overload fills in code 911, while the
     * int form carries the player's own return codes from the start and stop methods.
     */
    private void callbackFail(UniJSCallback callback, int code, String msg) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        callback.invoke(result);
    }

    private void callbackFail(UniJSCallback callback, String msg) {
        this.callbackFail(callback, 911, msg);
    }
}
