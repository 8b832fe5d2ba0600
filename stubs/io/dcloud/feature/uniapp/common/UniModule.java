// Stand-in for the uni-app runtime's module base class (the runtime can't be had here): the host
// sets both instance fields to the page's instance when it creates a module.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
    public UniSDKInstance mWXSDKInstance;
}
