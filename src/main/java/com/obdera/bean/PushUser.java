/*
 * Carries only a user id for push, as one String with a get/set pair.
 */
package com.obdera.bean;

import java.io.Serializable;

/**
 * 推送用户信息
 */
public class PushUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
