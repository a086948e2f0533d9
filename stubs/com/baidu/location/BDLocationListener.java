// Stand-in for the Baidu location SDK (a device service, not served by any registry): the
// listener that receives each location fix.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
