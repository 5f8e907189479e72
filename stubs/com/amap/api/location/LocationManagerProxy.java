/*
 * Stand-in for AMap's location SDK. It hands on to Android's LocationManager ("lbs" is the network
 * provider, GPS is added when enabled) and looks each fix's address up with Android's Geocoder;
 * a fix whose address can't be looked up carries error code 1.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Geocoder geocoder;
	private AMapLocationListener listener;
	private long minTime;
	private float minDistance;
	private final LocationListener network = new Forward();
	private final LocationListener gps = new Forward();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		this.listener = listener;
		this.minTime = minTime;
		this.minDistance = minDistance;
		// Unlike AMap, whose "lbs" fix comes from AMap's own network positioning, this takes
		// Android's network provider fix.
		manager.requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
				minTime, minDistance, network);
	}

	public void setGpsEnable(boolean enable) {
		if (enable && listener != null)
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gps);
		else
			manager.removeUpdates(gps);
	}

	/**
	 * The argument is ignored: both providers stop and the stored listener is cleared, unlike
	 * AMap, which removes the given listener.
	 */
	public void removeUpdates(AMapLocationListener listener) {
		manager.removeUpdates(network);
		manager.removeUpdates(gps);
		this.listener = null;
	}

	public void destroy() {
		removeUpdates(listener);
	}

	private class Forward implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			Address address = null;
			int errorCode = 0;
			try {
				List<Address> found = geocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (found != null && !found.isEmpty())
					address = found.get(0);
			} catch (IOException e) {
				errorCode = 1;
			}
			if (listener != null)
				listener.onLocationChanged(new AMapLocation(location, address, errorCode));
		}
	}
}
