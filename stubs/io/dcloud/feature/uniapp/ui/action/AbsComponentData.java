// Stand-in for the uni-app runtime (host program, not served): the page's data for a component.
package io.dcloud.feature.uniapp.ui.action;

public abstract class AbsComponentData {
}
