/*
 * Response carrying the available payment methods: Entity supplies state and message, and the
 * nested Result holds the list of PayMethod entries under payWays, which stays null until a setter
 * fills it.
 */
package com.obdera.bean.entity;

import com.obdera.bean.PayMethod;
import java.io.Serializable;
import java.util.List;

public class EPayMethod extends Entity {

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

		private List<PayMethod> payWays;

		public List<PayMethod> getPayWays() {
			return payWays;
		}

		public void setPayWays(List<PayMethod> payWays) {
			this.payWays = payWays;
		}
	}
}
