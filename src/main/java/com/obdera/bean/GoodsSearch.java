/*
 * Holds one search hit: the goods fields come from GoodsInMarket, and this subclass adds the
 * selling market's name, avatar, fees, coordinates, delivery range and manage type as plain
 * get/set pairs.
 */
package com.obdera.bean;

/**
 * 商品搜索结果 (result.goodsList)
 */
public class GoodsSearch extends GoodsInMarket {

	/**
	 * Stays 1L as fields change, so a form serialized before a field was added still reads back,
	 * with that field left at its default.
	 */
	private static final long serialVersionUID = 1L;

	private String marketName;
	private String marketAvatar;
	/**
	 * carriage and shippingFree are floats that hold 0 until set, and neither setter checks sign
	 * or range.
	 */
	private float carriage;
	private float shippingFree;
	private double lat;
	private double lng;
	private int deliveryRange;
	private int manageType;

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public String getMarketAvatar() {
		return marketAvatar;
	}

	public void setMarketAvatar(String marketAvatar) {
		this.marketAvatar = marketAvatar;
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
}
