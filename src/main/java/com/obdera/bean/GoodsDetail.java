/*
 * Goods details: every GoodsInMarket field plus the market's name and avatar, a description,
 * coordinates, a manage type and a list of image URLs. It inherits Serializable from
 * GoodsInMarket.
 */
package com.obdera.bean;

import java.util.List;

/**
 * 商品详情 (result.goods)
 */
public class GoodsDetail extends GoodsInMarket {

	/**
	 * Declared separately from the parent's so this class's serialized form has its own fixed id.
	 */
	private static final long serialVersionUID = 1L;

	private String marketName;
	private String marketAvatar;
	private String description;
	private double lat;
	private double lon;
	private int manageType;
	/**
	 * May be null when no images were supplied; nothing here swaps in an empty list.
	 */
	private List<String> images;

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public String getMarketAvatar() {
		return marketAvatar;
	}

	public void setMarketAvatar(String marketAvatar) {
		this.marketAvatar = marketAvatar;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getManageType() {
		return manageType;
	}

	public void setManageType(int manageType) {
		this.manageType = manageType;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
