// Stand-in for the uni-app runtime's module base class, which no registry serves.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    // set by the host when it creates the module
    public UniSDKInstance mWXSDKInstance;
}
