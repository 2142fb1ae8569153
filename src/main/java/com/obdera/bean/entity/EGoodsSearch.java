/*
 * Wraps a search reply: Result holds a List of GoodsSearch, each item carrying goods fields plus
 * its market's details.
 */
package com.obdera.bean.entity;

import com.obdera.bean.GoodsSearch;
import java.io.Serializable;
import java.util.List;

public class EGoodsSearch extends Entity {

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
		 * Null until set; the getter returns the stored list without copying.
		 */
		private List<GoodsSearch> goodsList;

		public List<GoodsSearch> getGoodsList() {
			return goodsList;
		}

		public void setGoodsList(List<GoodsSearch> goodsList) {
			this.goodsList = goodsList;
		}
	}
}
