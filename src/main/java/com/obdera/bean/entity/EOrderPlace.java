/*
 * Carries the place-order reply. Result gives the new order number, a state code, the payment
 * options as PayMethod items and GoodsInfo entries for goods that blocked the order. The two lists
 * are independent fields, so either may be null whatever orderState holds.
 */
package com.obdera.bean.entity;

import com.obdera.bean.PayMethod;
import java.io.Serializable;
import java.util.List;

/**
 * 下单结果；orderState 2 为库存不足或商品下架，goodsInfoList 给出这些商品
 */
public class EOrderPlace extends Entity {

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
		 * orderNo is a long, matching Order.orderNo.
		 */
		private long orderNo;
		private int orderState;
		private List<PayMethod> payWays;
		private List<GoodsInfo> goodsInfoList;

		public long getOrderNo() {
			return orderNo;
		}

		public void setOrderNo(long orderNo) {
			this.orderNo = orderNo;
		}

		public int getOrderState() {
			return orderState;
		}

		public void setOrderState(int orderState) {
			this.orderState = orderState;
		}

		public List<PayMethod> getPayWays() {
			return payWays;
		}

		public void setPayWays(List<PayMethod> payWays) {
			this.payWays = payWays;
		}

		public List<GoodsInfo> getGoodsInfoList() {
			return goodsInfoList;
		}

		public void setGoodsInfoList(List<GoodsInfo> goodsInfoList) {
			this.goodsInfoList = goodsInfoList;
		}
	}

	/** 下单失败的商品，state 1 为在售 */
	public static class GoodsInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String goodsId;
		/**
		 * remain and state are separate ints, so an entry may report a state of 1 while remain is
		 * 0; this class does not reconcile them.
		 */
		private int remain;
		private int state;

		public String getGoodsId() {
			return goodsId;
		}

		public void setGoodsId(String goodsId) {
			this.goodsId = goodsId;
		}

		public int getRemain() {
			return remain;
		}

		public void setRemain(int remain) {
			this.remain = remain;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
