/*
 * Wraps a reply listing in-app messages. Result holds a List of InnerMsgVO. EMsgType reuses
 * InnerMsgVO, pairing each one with a count.
 */
package com.obdera.bean.entity;

import java.io.Serializable;
import java.util.List;

public class EMsg extends Entity {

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
		 * Returned by reference, and null until set.
		 */
		private List<InnerMsgVO> innerMsgs;

		public List<InnerMsgVO> getInnerMsgs() {
			return innerMsgs;
		}

		public void setInnerMsgs(List<InnerMsgVO> innerMsgs) {
			this.innerMsgs = innerMsgs;
		}
	}

	/** 站内消息，type 和 read 的取值见 Constant */
	public static class InnerMsgVO implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * objectId and targetId are two separate Strings; nothing here ties them together or
		 * checks either one.
		 */
		private String objectId;
		/**
		 * type and read are raw ints whose allowed values live in Constant, as noted above, and
		 * the setters accept any int.
		 */
		private int type;
		private String title;
		private String content;
		/**
		 * time is a long that holds 0 until set; no unit is fixed in this class.
		 */
		private long time;
		private int read;
		private String targetId;

		public String getObjectId() {
			return objectId;
		}

		public void setObjectId(String objectId) {
			this.objectId = objectId;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public int getRead() {
			return read;
		}

		public void setRead(int read) {
			this.read = read;
		}

		public String getTargetId() {
			return targetId;
		}

		public void setTargetId(String targetId) {
			this.targetId = targetId;
		}
	}
}
