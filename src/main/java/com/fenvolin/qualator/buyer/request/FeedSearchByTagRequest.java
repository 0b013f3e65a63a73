package com.fenvolin.qualator.buyer.request;

/**
 * 按标签搜索
 */
public class FeedSearchByTagRequest extends BaseVapRequest {
	// 标签名
	public String 	tagName;
	// 翻页
	public int 		page;
	// 每页大小
	public int 		limit;
	// 是否推荐
	public boolean 	recommend;
}
