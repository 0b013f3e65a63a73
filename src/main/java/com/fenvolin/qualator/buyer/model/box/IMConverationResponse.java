/*
 * Holds a nullable boxed minUnreadMsgId and the isModelShop flag kept as a string.
 */
package com.fenvolin.qualator.buyer.model.box;

import java.io.Serializable;

public class IMConverationResponse implements Serializable{

	public Long minUnreadMsgId;
	public String isModelShop;
}
