/*
 * A city row: its own numeric code, the code of its province and its name.
 */
package com.obdera.bean;

import java.io.Serializable;

/**
 * 城市 (city.db)
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private int provinceCode;
	private String name;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(int provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
