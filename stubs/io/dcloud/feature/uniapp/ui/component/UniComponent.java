// Stand-in for the uni-app runtime's component base class, which no registry serves. The host
// creates the component, asks it for its host view, passes on the page's lifecycle, and receives
// the events it fires.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

public abstract class UniComponent {
    private final UniSDKInstance mInstance;

    /**
     * The parent and component data are dropped here; the runtime's component keeps both.
     */
    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.mInstance = instance;
    }

    protected abstract View initComponentHostView(Context context);

    // the host-side call that makes the component's view
    public View createView() {
        return initComponentHostView(getContext());
    }

    public Context getContext() {
        return this.mInstance.getContext();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        this.mInstance.fireEvent(type, params);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
