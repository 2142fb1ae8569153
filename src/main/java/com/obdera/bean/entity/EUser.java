/*
 * Response carrying the user: the nested Result pairs a User under userInfo with
 * unreadInnerMsgCount, the number of unread in-app messages, next to the Entity state and message.
 */
package com.obdera.bean.entity;

import com.obdera.bean.User;
import java.io.Serializable;

public class EUser extends Entity {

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

		private User userInfo;
		/**
		 * An int field, so it reads 0 when the response never sets it.
		 */
		private int unreadInnerMsgCount;

		public User getUserInfo() {
			return userInfo;
		}

		public void setUserInfo(User userInfo) {
			this.userInfo = userInfo;
		}

		public int getUnreadInnerMsgCount() {
			return unreadInnerMsgCount;
		}

		public void setUnreadInnerMsgCount(int unreadInnerMsgCount) {
			this.unreadInnerMsgCount = unreadInnerMsgCount;
		}
	}
}
