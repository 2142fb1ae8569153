/*
 * Wraps an order list reply: Result holds a List of Order, the same Order class that EOrderDetail
 * wraps singly.
 */
package com.obdera.bean.entity;

import com.obdera.bean.Order;
import java.io.Serializable;
import java.util.List;

public class EOrder extends Entity {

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
		 * Null until set; the getter returns the stored list itself.
		 */
		private List<Order> orders;

		public List<Order> getOrders() {
			return orders;
		}

		public void setOrders(List<Order> orders) {
			this.orders = orders;
		}
	}
}
