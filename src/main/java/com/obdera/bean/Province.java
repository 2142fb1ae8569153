/*
 * A province record with an int code and a name; because the code is an int, any leading zeros in
 * a code are not kept.
 */
package com.obdera.bean;

import java.io.Serializable;

/**
 * 省份 (city.db)
 */
public class Province implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String name;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
