/*
 * Holds one public message string, the only data this result carries.
 */
package com.fenvolin.qualator.buyer.model.cart;

public class AddCartResult {
	public String message;
}
