/*
 * One market's share of the cart: market identity, avatar, carriage fee, the free-shipping
 * threshold and its goods. CartListAdapter sums count×price over goodsMap and waives the fee once
 * the sum reaches shippingFree.
 */
package com.obdera.bean;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * 购物车中一个商家的商品，goodsMap 以商品id为key
 */
public class CartItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String marketId;
	private String marketName;
	private String marketAvatar;
	private float carriage;
	private float shippingFree;
	/**
	 * A TreeMap, so goods come back in ascending key order; getGoodsMap hands out this same map,
	 * so edits through it change the item.
	 */
	private TreeMap<String, GoodsInCart> goodsMap;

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

	public TreeMap<String, GoodsInCart> getGoodsMap() {
		return goodsMap;
	}

	public void setGoodsMap(TreeMap<String, GoodsInCart> goodsMap) {
		this.goodsMap = goodsMap;
	}
}
