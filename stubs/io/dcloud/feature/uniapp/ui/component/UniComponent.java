// Stand-in for the uni-app runtime's component base class (the runtime can't be had here): the
// host creates the component from a page tag, then its native view through createView.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

public abstract class UniComponent<T extends View> {
    protected final UniSDKInstance mUniSDKInstance;
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.mUniSDKInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    protected void onHostViewInitialized(T host) {
    }

    public void createView() {
        mHost = initComponentHostView(mUniSDKInstance.getContext());
        onHostViewInitialized(mHost);
    }

    public T getHostView() {
        return mHost;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mUniSDKInstance.sendToPage(getClass().getSimpleName() + "." + type, params);
    }

    public void updateNativeStyle(String key, Object value) {
        JSONObject style = new JSONObject();
        style.put(key, value);
        mUniSDKInstance.sendToPage(getClass().getSimpleName() + ".style", style);
    }

    public void onActivityDestroy() {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }
}
