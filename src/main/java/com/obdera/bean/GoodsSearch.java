package com.obdera.bean;

import java.io.Serializable;

/**
 * 商品搜索结果 (result.goodsList)
 */
public class GoodsSearch implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String marketId;
	private String marketName;
	private String marketAvatar;
	private String name;
	private String avatar;
	private String unit;
	private String specification;
	private float price;
	private float costPrice;
	private float carriage;
	private float shippingFree;
	private double lat;
	private double lng;
	private int remain;
	private int minBuyCount;
	private int maxBuyCount;
	private int ifDistrGoods;
	private int deliveryRange;
	private int manageType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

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

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(float costPrice) {
		this.costPrice = costPrice;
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

	public int getRemain() {
		return remain;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}

	public int getMinBuyCount() {
		return minBuyCount;
	}

	public void setMinBuyCount(int minBuyCount) {
		this.minBuyCount = minBuyCount;
	}

	public int getMaxBuyCount() {
		return maxBuyCount;
	}

	public void setMaxBuyCount(int maxBuyCount) {
		this.maxBuyCount = maxBuyCount;
	}

	public int getIfDistrGoods() {
		return ifDistrGoods;
	}

	public void setIfDistrGoods(int ifDistrGoods) {
		this.ifDistrGoods = ifDistrGoods;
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
