/*
 * Plain holder of an activity id with title, content and tag text, with no base class.
 */
package com.fenvolin.qualator.buyer.request.feed;

public class AddDiscountRequest {
	public String activityId;
	public String title;
	public String content;
	public String tag;
}
