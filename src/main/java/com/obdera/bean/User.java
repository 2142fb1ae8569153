/*
 * The signed-in user's profile: id, contact fields, avatar, level, address and whether an agent is
 * bound, all held in unchecked get/set pairs.
 */
package com.obdera.bean;

import java.io.Serializable;

/**
 * 登录用户信息 (result.userInfo)
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String telephone;
	private String nickName;
	private String email;
	private String avatar;
	/**
	 * level is a String, not a number, so ordering users by level needs parsing outside this
	 * class.
	 */
	private String level;
	private String address;
	/**
	 * boundAgent is false until setBoundAgent runs; its getter is isBoundAgent under the JavaBeans
	 * boolean rule.
	 */
	private boolean boundAgent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isBoundAgent() {
		return boundAgent;
	}

	public void setBoundAgent(boolean boundAgent) {
		this.boundAgent = boundAgent;
	}
}
