/*
 * Plain holder of a full-cut id with title, content and tag text.
 */
package com.fenvolin.qualator.buyer.request.feed;

public class AddFullCutRequest {
	public String fullCutId;
	public String title;
	public String content;
	public String tag;


}
