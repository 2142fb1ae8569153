/*
 * Wraps a reply listing delivery addresses: it extends Entity and adds a Result whose only member
 * is a List of Address.
 */
package com.obdera.bean.entity;

import com.obdera.bean.Address;
import java.io.Serializable;
import java.util.List;

public class EAddress extends Entity {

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
		 * The getter hands back the stored list itself, and the list is null rather than empty
		 * until set.
		 */
		private List<Address> deliveryAddresses;

		public List<Address> getDeliveryAddresses() {
			return deliveryAddresses;
		}

		public void setDeliveryAddresses(List<Address> deliveryAddresses) {
			this.deliveryAddresses = deliveryAddresses;
		}
	}
}
