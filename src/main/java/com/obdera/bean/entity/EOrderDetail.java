/*
 * Wraps an order detail reply: it extends Entity and adds one Order in Result.
 */
package com.obdera.bean.entity;

import com.obdera.bean.Order;
import java.io.Serializable;

public class EOrderDetail extends Entity {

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
		 * Null until set, so check result and order before reading nested fields such as
		 * orderGoodsList.
		 */
		private Order order;

		public Order getOrder() {
			return order;
		}

		public void setOrder(Order order) {
			this.order = order;
		}
	}
}
