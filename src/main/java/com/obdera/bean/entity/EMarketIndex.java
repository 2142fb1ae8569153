/*
 * Wraps a per-market reply: Result puts a MarketInfo, a list of goods categories and a goods list
 * into one object. The three fields are set independently, so any one may be null while the others
 * are filled.
 */
package com.obdera.bean.entity;

import com.obdera.bean.GoodsInMarket;
import com.obdera.bean.GoodsType;
import com.obdera.bean.MarketInfo;
import java.io.Serializable;
import java.util.List;

public class EMarketIndex extends Entity {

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

		private MarketInfo market;
		/**
		 * goodsType is a List of GoodsType, and goodsList holds GoodsInMarket items; nothing here
		 * links an item to a category.
		 */
		private List<GoodsType> goodsType;
		private List<GoodsInMarket> goodsList;

		public MarketInfo getMarket() {
			return market;
		}

		public void setMarket(MarketInfo market) {
			this.market = market;
		}

		public List<GoodsType> getGoodsType() {
			return goodsType;
		}

		public void setGoodsType(List<GoodsType> goodsType) {
			this.goodsType = goodsType;
		}

		public List<GoodsInMarket> getGoodsList() {
			return goodsList;
		}

		public void setGoodsList(List<GoodsInMarket> goodsList) {
			this.goodsList = goodsList;
		}
	}
}
