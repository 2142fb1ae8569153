/*
 * A market entry in a list: identity, avatar, address, coordinates and four status values, all
 * reached through unchecked get/set pairs with no logic between them.
 */
package com.obdera.bean;

import java.io.Serializable;

/**
 * 商家列表项 (result.markets)
 */
public class Market implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String avatar;
	private String fullAddress;
	/**
	 * lng is declared before lat here, the reverse of MarketInfo; the getters and setters pair
	 * them by name, not by position.
	 */
	private double lng;
	private double lat;
	/**
	 * manageType, businessState and favouriteState are raw ints, and nothing in this class limits
	 * their values.
	 */
	private int manageType;
	private int businessState;
	private int favouriteState;
	/**
	 * A boolean named ifDeleted gets the accessor isIfDeleted under the JavaBeans boolean rule, so
	 * property tools see the property as ifDeleted.
	 */
	private boolean ifDeleted;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getManageType() {
		return manageType;
	}

	public void setManageType(int manageType) {
		this.manageType = manageType;
	}

	public int getBusinessState() {
		return businessState;
	}

	public void setBusinessState(int businessState) {
		this.businessState = businessState;
	}

	public int getFavouriteState() {
		return favouriteState;
	}

	public void setFavouriteState(int favouriteState) {
		this.favouriteState = favouriteState;
	}

	public boolean isIfDeleted() {
		return ifDeleted;
	}

	public void setIfDeleted(boolean ifDeleted) {
		this.ifDeleted = ifDeleted;
	}
}
