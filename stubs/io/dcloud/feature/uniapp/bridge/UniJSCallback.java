// Stand-in for the uni-app runtime's JS callback, which no registry serves. The host implements it.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    // one reply; the callback is released afterwards
    void invoke(Object data);

    // a reply after which the callback stays usable
    void invokeAndKeepAlive(Object data);
}
