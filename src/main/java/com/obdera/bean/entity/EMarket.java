/*
 * Wraps a market list reply: Result holds a List of Market, the element type EFavourite also uses.
 */
package com.obdera.bean.entity;

import com.obdera.bean.Market;
import java.io.Serializable;
import java.util.List;

public class EMarket extends Entity {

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
		 * The getter returns the stored list itself, and the list is null, not empty, until set.
		 */
		private List<Market> markets;

		public List<Market> getMarkets() {
			return markets;
		}

		public void setMarkets(List<Market> markets) {
			this.markets = markets;
		}
	}
}
