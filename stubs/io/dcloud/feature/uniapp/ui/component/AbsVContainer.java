// Stand-in for the uni-app runtime's container component (the runtime can't be had here): the
// parent a component is created in; the components here only pass it on.
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}
