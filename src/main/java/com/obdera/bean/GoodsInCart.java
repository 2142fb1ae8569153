/*
 * A cart entry that flattens the market's details, its location, delivery fee and free-shipping
 * threshold next to the goods' own fields and the chosen count. An entry can therefore be shown or
 * priced without another lookup: CartListAdapter reads count, price and goodsName, and skips
 * entries whose count is 0. Besides the no-arg form, the full constructor sets every field at
 * once, and the setters only assign, so no rule between fields is enforced.
 */
package com.obdera.bean;

import java.io.Serializable;

/**
 * 购物车商品
 */
public class GoodsInCart implements Serializable {

	private static final long serialVersionUID = 1L;

	private String marketId;
	private String marketName;
	private String marketAvatar;
	private double lng;
	private double lat;
	private String goodsId;
	private String goodsName;
	private String goodsAvatar;
	private float price;
	private float costPrice;
	private int minBuyCount;
	private int maxBuyCount;
	private String unit;
	private String specification;
	private int remain;
	private int ifDistrGoods;
	private int deliveryNeedDay;
	private float carriage;
	private float shippingFree;
	private int manageType;
	private int deliveryRange;
	/**
	 * How many are in the cart. Nothing here clamps it to minBuyCount, maxBuyCount or remain; a
	 * line's amount is count×price, for example 3×2.5 = 7.5.
	 */
	private int count;

	/**
	 * Leaves every field at its default: null strings, 0 counts and prices, 0.0 coordinates.
	 */
	public GoodsInCart() {
	}

	/**
	 * Parameters follow the field order above. Several neighbours share a type, such as lng and
	 * lat, price and costPrice, minBuyCount and maxBuyCount, carriage and shippingFree, and
	 * manageType, deliveryRange and count, so swapping two of them still compiles and silently
	 * stores wrong values.
	 */
	public GoodsInCart(String marketId, String marketName, String marketAvatar, double lng, double lat,
			String goodsId, String goodsName, String goodsAvatar, float price, float costPrice,
			int minBuyCount, int maxBuyCount, String unit, String specification, int remain,
			int ifDistrGoods, int deliveryNeedDay, float carriage, float shippingFree,
			int manageType, int deliveryRange, int count) {
		this.marketId = marketId;
		this.marketName = marketName;
		this.marketAvatar = marketAvatar;
		this.lng = lng;
		this.lat = lat;
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.goodsAvatar = goodsAvatar;
		this.price = price;
		this.costPrice = costPrice;
		this.minBuyCount = minBuyCount;
		this.maxBuyCount = maxBuyCount;
		this.unit = unit;
		this.specification = specification;
		this.remain = remain;
		this.ifDistrGoods = ifDistrGoods;
		this.deliveryNeedDay = deliveryNeedDay;
		this.carriage = carriage;
		this.shippingFree = shippingFree;
		this.manageType = manageType;
		this.deliveryRange = deliveryRange;
		this.count = count;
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

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsAvatar() {
		return goodsAvatar;
	}

	public void setGoodsAvatar(String goodsAvatar) {
		this.goodsAvatar = goodsAvatar;
	}

	/**
	 * Unit price, as a float; CartListAdapter multiplies it by count and adds the results into a
	 * float total.
	 */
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

	public int getRemain() {
		return remain;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}

	public int getIfDistrGoods() {
		return ifDistrGoods;
	}

	public void setIfDistrGoods(int ifDistrGoods) {
		this.ifDistrGoods = ifDistrGoods;
	}

	public int getDeliveryNeedDay() {
		return deliveryNeedDay;
	}

	public void setDeliveryNeedDay(int deliveryNeedDay) {
		this.deliveryNeedDay = deliveryNeedDay;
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

	public int getManageType() {
		return manageType;
	}

	public void setManageType(int manageType) {
		this.manageType = manageType;
	}

	public int getDeliveryRange() {
		return deliveryRange;
	}

	public void setDeliveryRange(int deliveryRange) {
		this.deliveryRange = deliveryRange;
	}

	public int getCount() {
		return count;
	}

	/**
	 * A count of 0 keeps the entry in its map, but the cart list neither lists nor prices it.
	 */
	public void setCount(int count) {
		this.count = count;
	}
}
