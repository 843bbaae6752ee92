// Stand-in for the uni-app runtime's page instance, which no registry serves. It holds the page's
// Context, the Activity, and receives the events that components fire.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    // The host overrides this to hand the event on to the page's JS.
    public void fireEvent(String type, Map<String, Object> params) {
    }
}
