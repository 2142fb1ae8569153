/*
 * An order for list and detail views: top-level number, state, times, prices, pay method and buyer
 * note, plus three nested holders for the market, the delivery address and the bought goods. The
 * nested classes are static, so each can be built and serialized without an enclosing Order.
 * orderMarket, orderDeliveryAddress and orderGoodsList are references, so serializing an Order
 * also writes whatever they point to.
 */
package com.obdera.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单。state: 1 未付款, 2 已付款, 3 待配送, 4 配送中, 5 已完成, 6 退货中, 7 退款中, 8 已退款, 9 已取消
 * payWay: 3 支付宝, 4 微信支付, 5 货到付款
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * orderNo is a long rather than an int, so numbers above 2,147,483,647 fit; EOrderPlace.Result
	 * uses the same type for the number it returns.
	 */
	private long orderNo;
	/**
	 * state and payWay hold the codes listed above as raw ints; setState and setPayWay store any
	 * value, including codes outside those lists.
	 */
	private int state;
	/**
	 * time and deliveryAppointmentTime are longs with no unit fixed here, and they hold 0 until
	 * set.
	 */
	private long time;
	/**
	 * totalPrice and carriage are separate floats; this class does not decide whether the total
	 * already includes carriage.
	 */
	private float totalPrice;
	private float carriage;
	private int payWay;
	private long deliveryAppointmentTime;
	private String userMsg;
	private OrderMarket orderMarket;
	private OrderDeliveryAddress orderDeliveryAddress;
	/**
	 * The getter returns the stored list reference, so edits made through it change this Order's
	 * goods.
	 */
	private List<OrderGoods> orderGoodsList;

	public long getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(long orderNo) {
		this.orderNo = orderNo;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public float getCarriage() {
		return carriage;
	}

	public void setCarriage(float carriage) {
		this.carriage = carriage;
	}

	public int getPayWay() {
		return payWay;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public long getDeliveryAppointmentTime() {
		return deliveryAppointmentTime;
	}

	public void setDeliveryAppointmentTime(long deliveryAppointmentTime) {
		this.deliveryAppointmentTime = deliveryAppointmentTime;
	}

	public String getUserMsg() {
		return userMsg;
	}

	public void setUserMsg(String userMsg) {
		this.userMsg = userMsg;
	}

	public OrderMarket getOrderMarket() {
		return orderMarket;
	}

	public void setOrderMarket(OrderMarket orderMarket) {
		this.orderMarket = orderMarket;
	}

	public OrderDeliveryAddress getOrderDeliveryAddress() {
		return orderDeliveryAddress;
	}

	public void setOrderDeliveryAddress(OrderDeliveryAddress orderDeliveryAddress) {
		this.orderDeliveryAddress = orderDeliveryAddress;
	}

	public List<OrderGoods> getOrderGoodsList() {
		return orderGoodsList;
	}

	public void setOrderGoodsList(List<OrderGoods> orderGoodsList) {
		this.orderGoodsList = orderGoodsList;
	}

	/** 订单商家 */
	public static class OrderMarket implements Serializable {

		/**
		 * Each nested class has its own UID of 1L and is versioned separately from the outer class
		 * under Java serialization.
		 */
		private static final long serialVersionUID = 1L;

		private String marketId;
		private String name;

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
	}

	/** 订单收货地址 */
	public static class OrderDeliveryAddress implements Serializable {

		private static final long serialVersionUID = 1L;

		private String receiver;
		private String tel;
		private String address;

		public String getReceiver() {
			return receiver;
		}

		public void setReceiver(String receiver) {
			this.receiver = receiver;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}

	/** 订单商品，state 见 Constant.GOODS_STATE_* */
	public static class OrderGoods implements Serializable {

		private static final long serialVersionUID = 1L;

		private String avatar;
		private String name;
		/**
		 * price and buyCount are kept apart; a line total such as price 2.5 × buyCount 4 = 10.0 is
		 * left to callers.
		 */
		private float price;
		private String unit;
		private int buyCount;
		/**
		 * This is the per-goods state from the Constant values named above, separate from the
		 * order-level state field.
		 */
		private int state;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public float getPrice() {
			return price;
		}

		public void setPrice(float price) {
			this.price = price;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public int getBuyCount() {
			return buyCount;
		}

		public void setBuyCount(int buyCount) {
			this.buyCount = buyCount;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
