/*
 * Callback for a ScrollViewWithListener that receives its new and previous scroll offsets.
 */
package com.prilavex.adapter;

import com.prilavex.views.ScrollViewWithListener;

public interface ScrollViewListener {
  void onScrollChanged(ScrollViewWithListener scrollViewWithListener,
      int x, int y, int oldX, int oldY);
}
