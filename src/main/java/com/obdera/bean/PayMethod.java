/*
 * One payment option for an order: its code, display name and availability flag, held as ints and
 * a String.
 */
package com.obdera.bean;

import java.io.Serializable;

/**
 * 支付方式：payCode 3 支付宝, 4 微信支付, 5 货到付款；available 1 可用
 */
public class PayMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private int payCode;
	private String payName;
	/**
	 * available is an int, not a boolean, so callers compare it with 1 rather than testing it as a
	 * flag.
	 */
	private int available;

	public int getPayCode() {
		return payCode;
	}

	public void setPayCode(int payCode) {
		this.payCode = payCode;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}
}
