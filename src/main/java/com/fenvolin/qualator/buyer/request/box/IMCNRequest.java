/*
 * Carries the opener's and receiver's IM ids for one conversation, both as primitive longs.
 */
package com.fenvolin.qualator.buyer.request.box;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

/**
 * 拉取该对话是否允许超额通知请求参数类
 */
public class IMCNRequest extends BaseVapRequest {

	public long openerImid;
	public long receiverImid;
}
