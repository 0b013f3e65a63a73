/*
 * Adds an encoded order id to the fields of BaseVapRequest, read and written through a plain
 * getter and setter.
 */
package com.fenvolin.qualator.buyer.request;

import com.android.internal.util.Predicate;

public class ReqPayInfo extends BaseVapRequest {

	/**
	 * An explicit serialVersionUID keeps serialized forms compatible as long as the field layout
	 * is unchanged.
	 */
	private static final long serialVersionUID = -5400926507157598647L;
	private String encodeOrderId;

	static {
		// Never runs; only references Predicate.
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public String getEncodeOrderId() {
		return encodeOrderId;
	}

	public void setEncodeOrderId(String encodeOrderId) {
		this.encodeOrderId = encodeOrderId;
	}
}
