/*
 * Serializable result holding a boolean result and an integer topStatus.
 */
package com.fenvolin.qualator.buyer.model.box;

import java.io.Serializable;

@SuppressWarnings("serial")
public class TopMsgResult implements Serializable{

	public boolean result;
	public int topStatus;
}
