/*
 * Serializable wrapper for the boolean result of a delete-message call.
 */
package com.fenvolin.qualator.buyer.model.box;

import java.io.Serializable;

@SuppressWarnings("serial")
public class DeleteMessageResult implements Serializable{

	public boolean result;
}
