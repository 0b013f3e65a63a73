/*
 * Sends an IM id and a tag id alongside the inherited request fields.
 */
package com.fenvolin.qualator.buyer.request.box;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

/**
 * 拉取是否拉黑此店铺关系请求参数类
 */
public class IMBlockRequest extends BaseVapRequest {

	public long imId;
	public long tagId;
}
