/*
 * Wraps a goods list reply: Result holds a List of GoodsInMarket, the element type also used by
 * ECartInfo.MarketInCart and EMarketIndex.
 */
package com.obdera.bean.entity;

import com.obdera.bean.GoodsInMarket;
import java.io.Serializable;
import java.util.List;

public class EGoodsInMarket extends Entity {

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
		 * The list reference is stored and returned as is, and it stays null until set.
		 */
		private List<GoodsInMarket> goods;

		public List<GoodsInMarket> getGoods() {
			return goods;
		}

		public void setGoods(List<GoodsInMarket> goods) {
			this.goods = goods;
		}
	}
}
