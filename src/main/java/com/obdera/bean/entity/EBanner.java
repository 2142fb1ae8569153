/*
 * Wraps a banner reply: it extends Entity and adds a Result holding a List of Strings, one per
 * banner.
 */
package com.obdera.bean.entity;

import java.io.Serializable;
import java.util.List;

public class EBanner extends Entity {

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
		 * Same shape as EIndex.Result, which also carries a banner List of Strings.
		 */
		private List<String> banner;

		public List<String> getBanner() {
			return banner;
		}

		public void setBanner(List<String> banner) {
			this.banner = banner;
		}
	}
}
