/*
 * Wraps a reply that summarises messages by type: Result holds a List of InnerMsgCountVO, each
 * pairing one EMsg.InnerMsgVO with an int count.
 */
package com.obdera.bean.entity;

import java.io.Serializable;
import java.util.List;

public class EMsgType extends Entity {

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

		private List<InnerMsgCountVO> innerMsgTypes;

		public List<InnerMsgCountVO> getInnerMsgTypes() {
			return innerMsgTypes;
		}

		public void setInnerMsgTypes(List<InnerMsgCountVO> innerMsgTypes) {
			this.innerMsgTypes = innerMsgTypes;
		}
	}

	/** 一类消息的最新一条及未读数 */
	public static class InnerMsgCountVO implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Reuses EMsg.InnerMsgVO, so a change to that class also changes the shape of this reply.
		 */
		private EMsg.InnerMsgVO innerMsg;
		/**
		 * count holds 0 until set, which reads the same as a type with no unread messages.
		 */
		private int count;

		public EMsg.InnerMsgVO getInnerMsg() {
			return innerMsg;
		}

		public void setInnerMsg(EMsg.InnerMsgVO innerMsg) {
			this.innerMsg = innerMsg;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
