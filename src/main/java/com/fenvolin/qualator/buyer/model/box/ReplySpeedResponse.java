/*
 * Response carrying a single notice string about reply speed.
 */
package com.fenvolin.qualator.buyer.model.box;

public class ReplySpeedResponse {

	public String notice;
}
