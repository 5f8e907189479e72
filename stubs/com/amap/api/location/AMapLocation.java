/* Stand-in for AMap's location SDK: a fix from Android with the address that Android's Geocoder gives. */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
	private final Address address;
	private final int errorCode;

	AMapLocation(Location location, Address address, int errorCode) {
		super(location);
		this.address = address == null ? new Address(null) : address;
		this.errorCode = errorCode;
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(errorCode);
	}

	public String getProvince() {
		return address.getAdminArea();
	}

	public String getCity() {
		return address.getLocality();
	}

	public String getDistrict() {
		return address.getSubLocality();
	}

	public String getStreet() {
		return address.getThoroughfare();
	}

	public String getAddress() {
		return address.getAddressLine(0);
	}
}
