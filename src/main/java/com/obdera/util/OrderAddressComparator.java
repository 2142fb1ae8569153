/*
 * Orders delivery addresses for a store: addresses within range km of it come first, then by
 * distance, computed afresh with AppUtils.getDistance on every comparison.
 */
package com.obdera.util;

import com.obdera.bean.Address;

import java.util.Comparator;

/**
 *	收货地址排序：在配送范围内的地址在前，再按与店铺的距离由近到远
 */
public class OrderAddressComparator implements Comparator<Address> {

	private double latitude;
	private double longitude;
	private int range;

	/**
	 * @param latitude	店铺纬度
	 * @param longitude	店铺经度
	 * @param range		配送范围（km）
	 */
	public OrderAddressComparator(double latitude, double longitude, int range) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.range = range;
	}

	@Override
	public int compare(Address lhs, Address rhs) {
		double d1 = AppUtils.getDistance(longitude, latitude, lhs.getLongitude(), lhs.getLatitude());
		double d2 = AppUtils.getDistance(longitude, latitude, rhs.getLongitude(), rhs.getLatitude());
		// With range 3, addresses at 4, 1 and 2.5 km sort as 1, 2.5, 4; one exactly 3.00 km away
		// counts as inside.
		boolean in1 = d1 <= range;
		boolean in2 = d2 <= range;
		if (in1 != in2)
			return in1 ? -1 : 1;
		return Double.compare(d1, d2);
	}

}
