/*
 * Base of the response classes here: state holds the status code, where 200 means success, and
 * message the accompanying text, while each subclass adds its own nested result.
 */
package com.obdera.bean.entity;

import java.io.Serializable;

/**
 * 服务器返回数据的基类：state 200 为成功，message 为提示信息
 */
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int state;
	private String message;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
