package com.prilavex.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Test host setup: replaces Robolectric's fake TabHost, so the real one (and its tab indicator views) runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
