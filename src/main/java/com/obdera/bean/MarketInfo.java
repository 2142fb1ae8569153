/*
 * Full detail for one market: the Market list fields without the address and the deleted flag,
 * plus a contact phone, notice text, delivery fees, delivery range and opening hours. Every member
 * is a direct get/set pair, so the object only carries data. Any reading of startHour or endHour,
 * or any comparison of fees, happens outside this class.
 */
package com.obdera.bean;

import java.io.Serializable;

/**
 * 商家详情 (result.market)
 */
public class MarketInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String avatar;
	private String contactTel;
	private String notification;
	private double lat;
	private double lng;
	/**
	 * carriage and shippingFree have the same float type and names as in GoodsSearch and
	 * ECartInfo.MarketInCart, so a value copies across these classes without conversion.
	 */
	private float carriage;
	private float shippingFree;
	private int deliveryRange;
	private int manageType;
	private int businessState;
	private int favouriteState;
	/**
	 * startHour and endHour are stored as given; nothing here requires startHour < endHour, so a
	 * pair such as 22 and 6 is kept unchanged.
	 */
	private int startHour;
	private int endHour;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public float getCarriage() {
		return carriage;
	}

	public void setCarriage(float carriage) {
		this.carriage = carriage;
	}

	public float getShippingFree() {
		return shippingFree;
	}

	public void setShippingFree(float shippingFree) {
		this.shippingFree = shippingFree;
	}

	public int getDeliveryRange() {
		return deliveryRange;
	}

	public void setDeliveryRange(int deliveryRange) {
		this.deliveryRange = deliveryRange;
	}

	public int getManageType() {
		return manageType;
	}

	public void setManageType(int manageType) {
		this.manageType = manageType;
	}

	public int getBusinessState() {
		return businessState;
	}

	public void setBusinessState(int businessState) {
		this.businessState = businessState;
	}

	public int getFavouriteState() {
		return favouriteState;
	}

	public void setFavouriteState(int favouriteState) {
		this.favouriteState = favouriteState;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}
}
