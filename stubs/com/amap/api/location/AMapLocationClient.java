// Stand-in for AMap location SDK (com.amap.api.location, not served by any registry). A device: this
// machine has no positioning, so every request answers error 13 (no network, no GPS), unless a test
// has set a location with setTestLocation. Like the real client it answers on the main thread, once
// per interval (2 s, the real default) until stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private static AMapLocation testLocation;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private static final long INTERVAL_MS = 2000;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			AMapLocationListener l = listener;
			if (l != null) {
				l.onLocationChanged(currentLocation());
			}
			if (started) {
				handler.postDelayed(this, INTERVAL_MS);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	/** For tests only: the fix that every client reports from now on; null brings back "no location". */
	public static void setTestLocation(AMapLocation location) {
		testLocation = location;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void startLocation() {
		if (started) {
			return;
		}
		started = true;
		handler.post(locate);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation currentLocation() {
		if (testLocation != null) {
			AMapLocation fix = new AMapLocation(testLocation);
			fix.setErrorCode(testLocation.getErrorCode());
			fix.setErrorInfo(testLocation.getErrorInfo());
			fix.setAddress(testLocation.getAddress());
			fix.setPoiName(testLocation.getPoiName());
			fix.setProvince(testLocation.getProvince());
			fix.setCity(testLocation.getCity());
			fix.setCityCode(testLocation.getCityCode());
			fix.setDistrict(testLocation.getDistrict());
			fix.setAdCode(testLocation.getAdCode());
			return fix;
		}
		AMapLocation none = new AMapLocation("lbs");
		none.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
		none.setErrorInfo("no network and no GPS fix on this device");
		return none;
	}
}
