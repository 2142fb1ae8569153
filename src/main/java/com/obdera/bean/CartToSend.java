/*
 * The order submission: one delivery address id, an appointment time and one MarketOrder, which
 * holds the market id, the buyer's message and a list of goods ids with buy counts. Each nested
 * class is Serializable too, since Java serialization needs every non-transient field's object to
 * be serializable.
 */
package com.obdera.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 下单提交的数据，以 JSON 发送到服务器
 */
public class CartToSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deliveryAddressId;
	/**
	 * A primitive long, so it is 0 when never set.
	 */
	private long deliveryAppointmentTime;
	/**
	 * A single market per submission, not a list.
	 */
	private MarketOrder marketOrder;

	public String getDeliveryAddressId() {
		return deliveryAddressId;
	}

	public void setDeliveryAddressId(String deliveryAddressId) {
		this.deliveryAddressId = deliveryAddressId;
	}

	public long getDeliveryAppointmentTime() {
		return deliveryAppointmentTime;
	}

	public void setDeliveryAppointmentTime(long deliveryAppointmentTime) {
		this.deliveryAppointmentTime = deliveryAppointmentTime;
	}

	public MarketOrder getMarketOrder() {
		return marketOrder;
	}

	public void setMarketOrder(MarketOrder marketOrder) {
		this.marketOrder = marketOrder;
	}

	/** 一个商家的订单 */
	public static class MarketOrder implements Serializable {

		private static final long serialVersionUID = 1L;

		private String marketId;
		private List<OrderGoodsAttribute> goods;
		private String userMsg;

		public String getMarketId() {
			return marketId;
		}

		public void setMarketId(String marketId) {
			this.marketId = marketId;
		}

		public List<OrderGoodsAttribute> getGoods() {
			return goods;
		}

		public void setGoods(List<OrderGoodsAttribute> goods) {
			this.goods = goods;
		}

		public String getUserMsg() {
			return userMsg;
		}

		public void setUserMsg(String userMsg) {
			this.userMsg = userMsg;
		}
	}

	/** 订单商品及购买数量 */
	public static class OrderGoodsAttribute implements Serializable {

		private static final long serialVersionUID = 1L;

		private String goodsId;
		/**
		 * Stored as given; no check against the goods' min or max buy count happens here.
		 */
		private int buyCount;

		public String getGoodsId() {
			return goodsId;
		}

		public void setGoodsId(String goodsId) {
			this.goodsId = goodsId;
		}

		public int getBuyCount() {
			return buyCount;
		}

		public void setBuyCount(int buyCount) {
			this.buyCount = buyCount;
		}
	}
}
