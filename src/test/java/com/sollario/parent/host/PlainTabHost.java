package com.sollario.parent.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric, whose default shadow keeps the tabs out of the
 * TabWidget, so the main screen's tab views exist as on a device.
 */
@Implements(TabHost.class)
public class PlainTabHost extends ShadowViewGroup {
}
