package com.prilavex.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Test host setup: replaces Robolectric's fake TabSpec, so the real one runs (see RealTabHost). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
