/*
 * Holds a list of integer detail ids with title, content and tag text.
 */
package com.fenvolin.qualator.buyer.request.feed;

import java.util.List;

public class AddGrouponRequest {

	public List<Integer> detailIds;
	public String title;
	public String content;
	public String tag;


}
