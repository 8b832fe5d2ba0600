// Stand-in for the uni-app runtime's JavaScript callback (the runtime can't be had here): the host
// hands one in for each callback argument of a JavaScript call.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers JavaScript once; the callback is released afterwards. */
    void invoke(Object data);

    /** Answers JavaScript and keeps the callback usable for later answers. */
    void invokeAndKeepAlive(Object data);
}
