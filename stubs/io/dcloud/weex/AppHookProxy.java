// Stand-in for the uni-app runtime's app-start hook type (the runtime can't be had here): the host
// calls onCreate of each registered hook class once, when the app process starts.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
