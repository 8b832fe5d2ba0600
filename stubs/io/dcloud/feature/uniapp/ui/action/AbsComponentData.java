// Stand-in for the uni-app runtime's component data (the runtime can't be had here): the attributes
// of the page tag that created the component.
package io.dcloud.feature.uniapp.ui.action;

import java.util.Map;

public class AbsComponentData {
    private final Map<String, Object> attrs;

    public AbsComponentData(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
