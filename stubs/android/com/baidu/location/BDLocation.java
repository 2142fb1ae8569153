// Stand-in for the Baidu location SDK's BDLocation: one fix with its result type (61 = GPS fix,
// 62 = no fix), position and, when asked for, its address parts.
package com.baidu.location;

public class BDLocation {

	int locType;
	double latitude, longitude;
	String province, city, district, street;

	BDLocation(int locType) {
		this.locType = locType;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
