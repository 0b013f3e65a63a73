/*
 * Plain serializable holder of string fields for a web login callback; the two channel constants
 * give the values channel is compared against.
 */
package com.fenvolin.qualator.buyer.hybrid.bean;

import java.io.Serializable;

public class WebLoginCallbackInfo implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized forms readable while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;

	public static final String LOGIN_CHANNEL_HZ = "HZ";
	public static final String LOGIN_CHANNEL_BJ = "BJ";

	public String platform;
	public String channel;
	public String url;
	public String type;
	public String callbackUrl;
	public String callbackFunc;
	public String title;
	public String id;
	public String extparam;
	public String action;
}
