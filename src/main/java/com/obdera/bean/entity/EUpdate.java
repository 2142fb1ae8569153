/*
 * Response of a version check: the nested Result wraps an Update under appVersion, alongside the
 * state and message inherited from Entity; result and appVersion stay null until their setters
 * run.
 */
package com.obdera.bean.entity;

import com.obdera.bean.Update;
import java.io.Serializable;

public class EUpdate extends Entity {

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

		private Update appVersion;

		public Update getAppVersion() {
			return appVersion;
		}

		public void setAppVersion(Update appVersion) {
			this.appVersion = appVersion;
		}
	}
}
