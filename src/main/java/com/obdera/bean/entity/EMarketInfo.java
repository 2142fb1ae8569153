/*
 * Wraps a market detail reply: it extends Entity and adds one MarketInfo inside Result.
 */
package com.obdera.bean.entity;

import com.obdera.bean.MarketInfo;
import java.io.Serializable;

public class EMarketInfo extends Entity {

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
		 * Same MarketInfo type as EMarketIndex.Result.market, and null until set.
		 */
		private MarketInfo market;

		public MarketInfo getMarket() {
			return market;
		}

		public void setMarket(MarketInfo market) {
			this.market = market;
		}
	}
}
