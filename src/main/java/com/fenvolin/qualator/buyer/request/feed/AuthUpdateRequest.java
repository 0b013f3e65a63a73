/*
 * Plain holder of an author id, a long timestamp and an int front type.
 */
package com.fenvolin.qualator.buyer.request.feed;

/**
 * 更新审核状态
 *
 */
public class AuthUpdateRequest {
	public String authorId;
	public long timestamp;
	public int frontType;

}
