/*
 * Wraps a goods detail reply: it extends Entity and adds one GoodsDetail held in Result.
 */
package com.obdera.bean.entity;

import com.obdera.bean.GoodsDetail;
import java.io.Serializable;

public class EGoodsDetail extends Entity {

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
		 * Null until set, so result and goods both need checks before the detail is read.
		 */
		private GoodsDetail goods;

		public GoodsDetail getGoods() {
			return goods;
		}

		public void setGoods(GoodsDetail goods) {
			this.goods = goods;
		}
	}
}
