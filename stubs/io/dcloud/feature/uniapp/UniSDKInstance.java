// Stand-in for the uni-app runtime's page instance (the runtime can't be had here): it holds the
// page's Activity and carries what components send to the page.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    /** The page side: it receives the events and style updates of the page's components. */
    public interface Page {
        void receive(String from, Object data);
    }

    private final Context context;
    private final Page page;

    public UniSDKInstance(Context context, Page page) {
        this.context = context;
        this.page = page;
    }

    public Context getContext() {
        return context;
    }

    public void sendToPage(String from, Object data) {
        page.receive(from, data);
    }
}
