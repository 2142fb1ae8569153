/*
 * Response carrying an upload token: besides the Entity state and message, the nested Result holds
 * one string, uptoken, read through getUptoken once the response is filled in.
 */
package com.obdera.bean.entity;

import java.io.Serializable;

public class EQiniuToken extends Entity {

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

		private String uptoken;

		public String getUptoken() {
			return uptoken;
		}

		public void setUptoken(String uptoken) {
			this.uptoken = uptoken;
		}
	}
}
