/*
 * Wraps the cart reply. Result holds a List of MarketInCart, and each MarketInCart carries one
 * market's identity, location and delivery terms together with its own List of GoodsInMarket, so
 * goods are grouped by market rather than kept in one flat list. Reading the cart means walking
 * result, then cartMarkets, then each market's goods, and any level is null if it was never set.
 */
package com.obdera.bean.entity;

import com.obdera.bean.GoodsInMarket;
import java.io.Serializable;
import java.util.List;

public class ECartInfo extends Entity {

	private static final long serialVersionUID = 1L;

	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static class Result implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The list keeps the order it was set in; nothing here sorts it or merges entries that
		 * share a marketId.
		 */
		private List<MarketInCart> cartMarkets;

		public List<MarketInCart> getCartMarkets() {
			return cartMarkets;
		}

		public void setCartMarkets(List<MarketInCart> cartMarkets) {
			this.cartMarkets = cartMarkets;
		}
	}

	/** 购物车中的商家及其商品的最新信息 */
	public static class MarketInCart implements Serializable {

		private static final long serialVersionUID = 1L;

		private String marketId;
		private String marketName;
		private String marketAvatar;
		private double lng;
		private double lat;
		/**
		 * carriage, shippingFree and deliveryRange match the same-named fields in MarketInfo and
		 * GoodsSearch in name and type.
		 */
		private float carriage;
		private float shippingFree;
		private int manageType;
		private int deliveryRange;
		/**
		 * The getter and setter pass the list reference through without copying.
		 */
		private List<GoodsInMarket> goods;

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

		public List<GoodsInMarket> getGoods() {
			return goods;
		}

		public void setGoods(List<GoodsInMarket> goods) {
			this.goods = goods;
		}
	}
}
