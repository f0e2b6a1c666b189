// Stand-in for AMap location SDK (com.amap.api.location, not served by any registry): a device, see AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
