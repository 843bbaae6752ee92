package com.garviren.tencentvodplayer.example;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentvodplayer.RYVodDownloader;
import com.garviren.tencentvodplayer.RYVodPlayer;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The uni-app host's part: it wraps the page's Activity in a UniSDKInstance, creates the player
 * component with its view as the page's content and the downloader module, and calls their
 * front-end methods by name. Under Robolectric the caller's thread is the main thread, so
 * uiThread methods run on it, and the others run there too, one after another.
 */
public class Host {
    public final RYVodPlayer player;
    public final RYVodDownloader downloader;

    public Host(Activity activity, BiConsumer<String, Map<String, Object>> events) {
        // Every event the player or downloader fires through this instance reaches the events
        // consumer, in the order fired.
        UniSDKInstance instance = new UniSDKInstance(activity) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                events.accept(type, params);
            }
        };
        this.player = new RYVodPlayer(instance, new AbsVContainer(), new AbsComponentData());
        // The player's view becomes the page's content, which is why activity.findViewById can
        // reach views inside it.
        activity.setContentView(this.player.createView());
        this.downloader = new RYVodDownloader();
        // The downloader shares the player's instance, so its events go to the same consumer.
        this.downloader.mWXSDKInstance = instance;
    }

    /**
     * Only methods marked @UniJSMethod are exposed to JS; any other name is NoSuchMethodException.
     */
    public void call(Object target, String name, JSONObject options, UniJSCallback callback) throws Exception {
        // getMethod finds only public methods with exactly (JSONObject, UniJSCallback); any other
        // signature also ends in NoSuchMethodException.
        Method method = target.getClass().getMethod(name, JSONObject.class, UniJSCallback.class);
        if (method.getAnnotation(UniJSMethod.class) == null) {
            throw new NoSuchMethodException(name + " is not a @UniJSMethod");
        }
        // Anything the method throws arrives wrapped in InvocationTargetException.
        method.invoke(target, options, callback);
    }

    // the page closes
    public void close() {
        this.player.onActivityDestroy();
    }
}
