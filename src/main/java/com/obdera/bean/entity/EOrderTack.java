/*
 * Wraps an order tracking reply: Result holds a List of OrderTrackDetailVO, each a time and a
 * content String.
 */
package com.obdera.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单跟踪
 */
public class EOrderTack extends Entity {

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
		 * Entries keep the order they were set in; nothing here sorts them by time.
		 */
		private List<OrderTrackDetailVO> orderTrackDetails;

		public List<OrderTrackDetailVO> getOrderTrackDetails() {
			return orderTrackDetails;
		}

		public void setOrderTrackDetails(List<OrderTrackDetailVO> orderTrackDetails) {
			this.orderTrackDetails = orderTrackDetails;
		}
	}

	/** 订单跟踪记录 */
	public static class OrderTrackDetailVO implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * time is a long with no unit fixed here and holds 0 until set, while content stays null
		 * until set.
		 */
		private long time;
		private String content;

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
