package com.sollario.parent.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** TabHost.TabSpec's own code, beside {@link PlainTabHost}. */
@Implements(TabHost.TabSpec.class)
public class PlainTabSpec {
}
