// Stand-in for the Baidu map SDK (a map renderer, not served by any registry): what
// BaiduMap.addOverlay makes an overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay(BaiduMap map);
}
