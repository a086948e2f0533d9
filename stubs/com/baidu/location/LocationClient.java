// Stand-in for the Baidu location SDK (a device service, not served by any registry). This
// machine has no GPS: each start() reports, on the main thread, the location that the system
// properties location.lat, location.lng, location.province, location.city, location.cityCode and
// location.address give (by default a point in 厦门).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation(
						Double.parseDouble(System.getProperty("location.lat", "24.479833")),
						Double.parseDouble(System.getProperty("location.lng", "118.089425")),
						System.getProperty("location.province", "福建省"),
						System.getProperty("location.city", "厦门市"),
						System.getProperty("location.cityCode", "194"),
						System.getProperty("location.address", "福建省厦门市思明区"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
