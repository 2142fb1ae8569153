/*
 * A market's goods as plain fields: ids, name, avatar, unit, specification, prices, stock and
 * purchase limits, plus two int delivery fields. GoodsDetail extends it with market and
 * description data, and GoodsInCart repeats most of these fields, naming the goods id goodsId
 * instead of id. Setters only assign, so limits such as minBuyCount, maxBuyCount and remain are
 * not checked against each other or against any count.
 */
package com.obdera.bean;

import java.io.Serializable;

/**
 * 商家商品 (result.goodsList / result.goods / cartMarkets[].goods)
 */
public class GoodsInMarket implements Serializable {

	/**
	 * Kept fixed so subclasses and stored instances agree on this class's serialization id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The goods' own id; in GoodsInCart the matching value is named goodsId.
	 */
	private String id;
	private String marketId;
	private String name;
	private String avatar;
	private String unit;
	private String specification;
	/**
	 * A float price, like GoodsInCart.price, so sums of these pick up float rounding.
	 */
	private float price;
	private float costPrice;
	private int remain;
	/**
	 * Both limits default to 0 until set, and nothing here requires min to be at most max.
	 */
	private int minBuyCount;
	private int maxBuyCount;
	private int ifDistrGoods;
	private int deliveryNeedDay;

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

	public int getDeliveryNeedDay() {
		return deliveryNeedDay;
	}

	public void setDeliveryNeedDay(int deliveryNeedDay) {
		this.deliveryNeedDay = deliveryNeedDay;
	}
}
