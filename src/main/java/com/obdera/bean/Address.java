/*
 * A delivery address with receiver, phone, numeric province/city/county codes and their names, the
 * detail and full address text, coordinates and an address type. Plain getters and setters with no
 * checks or derived values: setting a part does not rebuild fullAddress, and codes and names are
 * stored independently, so callers must keep each pair consistent. The class is Serializable, so
 * an instance can travel in an Intent or Bundle whole.
 */
package com.obdera.bean;

import java.io.Serializable;

/**
 * 收货地址；addressType 1 为默认地址。GPSAddress 只在客户端由定位结果填写
 */
public class Address implements Serializable {

	/**
	 * Fixed here so the serialized form does not depend on the id Java would otherwise compute
	 * from the class members.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String receiver;
	private String telephone;
	private int province;
	private int city;
	private int county;
	private String provinceName;
	private String cityName;
	private String countyName;
	/**
	 * Only the street-level part; the full text is kept separately in fullAddress.
	 */
	private String detailAddress;
	private String fullAddress;
	private double longitude;
	private double latitude;
	/**
	 * Boxed, so it stays null until set; getAddressType can return null, and unboxing that result
	 * straight into an int throws.
	 */
	private Integer addressType;
	/**
	 * A primitive, so a new Address starts unlocated.
	 */
	private boolean located;
	/**
	 * Stays null until a location result is written in.
	 */
	private String GPSAddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getCounty() {
		return county;
	}

	public void setCounty(int county) {
		this.county = county;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public Integer getAddressType() {
		return addressType;
	}

	public void setAddressType(Integer addressType) {
		this.addressType = addressType;
	}

	public boolean isLocated() {
		return located;
	}

	public void setLocated(boolean located) {
		this.located = located;
	}

	public String getGPSAddress() {
		return GPSAddress;
	}

	public void setGPSAddress(String GPSAddress) {
		this.GPSAddress = GPSAddress;
	}
}
