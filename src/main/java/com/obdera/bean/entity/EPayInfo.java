/*
 * Response body of an online payment request: the Entity state and message plus a Result holding
 * the payment string in payInfo and the order total in totalPrice, each set and read through bean
 * accessors.
 */
package com.obdera.bean.entity;

import java.io.Serializable;

/**
 * 在线支付数据
 */
public class EPayInfo extends Entity {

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

		private String payInfo;
		private float totalPrice;

		public String getPayInfo() {
			return payInfo;
		}

		public void setPayInfo(String payInfo) {
			this.payInfo = payInfo;
		}

		public float getTotalPrice() {
			return totalPrice;
		}

		public void setTotalPrice(float totalPrice) {
			this.totalPrice = totalPrice;
		}
	}
}
