/*
 * Wraps the reply that carries the default delivery address: it extends Entity and adds one
 * Address inside Result.
 */
package com.obdera.bean.entity;

import com.obdera.bean.Address;
import java.io.Serializable;

public class EDefaultAddress extends Entity {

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
		 * Same shape as EAddAddress.Result; the field stays null until set, which callers can read
		 * as no address.
		 */
		private Address deliveryAddress;

		public Address getDeliveryAddress() {
			return deliveryAddress;
		}

		public void setDeliveryAddress(Address deliveryAddress) {
			this.deliveryAddress = deliveryAddress;
		}
	}
}
