/*
 * A home tag: id, text, background color, image, target url, reason, spoor and icon.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class HomeTagItemBean {

	
	public String tagId;
	public String tag;
	public String tagBgColor;
	public String tagImage;
	public String forwardUrl;
	public String recReason;  //推荐理由
	public String spoor;  //回传上报字段
	
	public String itemImg;  //图标
}
