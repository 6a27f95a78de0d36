// Stand-in for the uni-app runtime (host program, not served): the container a component sits in.
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}
