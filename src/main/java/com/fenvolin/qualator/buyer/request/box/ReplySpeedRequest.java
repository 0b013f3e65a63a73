/*
 * Holds an IM id and a one-byte type code on top of the inherited fields.
 */
package com.fenvolin.qualator.buyer.request.box;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

/**
 * 获取商家回复速度网络请求参数
 */
public class ReplySpeedRequest extends BaseVapRequest {

	public long imId;
	public byte type;
}
