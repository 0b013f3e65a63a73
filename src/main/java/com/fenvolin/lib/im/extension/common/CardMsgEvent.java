/*
 * Handles taps on card messages. When the click Bundle carries the tapped IMMessage under
 * "key_message", a click report is sent first. The tap is then routed either to a broadcast asking
 * the host app to open a product, or to the card's jump URL. The Bundle keys match those filled by
 * the view proxies' buildClickEventData, and the order and pay subclasses reuse
 * reportMessageClick.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.MsgEventProxy;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;

import java.util.HashMap;

public class CardMsgEvent extends MsgEventProxy {
	/**
	 * 商品子类型卡片通过广播跳转，其他卡片打开消息中的跳转链接
	 */
	@Override
	public void click(Context context, Bundle data) {
		if (data == null){
			return;
		}
		// Reporting comes before routing and is skipped when the context or message is missing;
		// routing still runs.
		if (data.containsKey("key_message")){
			IMMessage message = (IMMessage) data.getSerializable("key_message");
			if (context != null && message != null){
				reportMessageClick(context, message); 
			}
		}
		// subType is 1 only when the card's data held the string "1"; a missing key reads as 0 and
		// falls through to the jump URL.
		if (data.getInt("subType", 0) == 1){
			String productId = data.getString("productID");
			String shopId = data.getString("shopId");
			// The action comes from the context, so the host app's receiver decides what opening a
			// source means; source type 2 is used here, versus 1 in CardMsgOrderEvent.
			Intent intent = new Intent(IMUtils.ActionUtil.getSourceJumpAction(context));
			intent.putExtra("message_source_type", 2);
			intent.putExtra("message_source_id", productId);
			intent.putExtra("message_source_shopid", shopId);
			intent.putExtra("key_consult_from_source", 10);
			AppUtils2.sendBroadcastSafely(context, intent);
		} else {
			String jump_url = data.getString("jump_url");
	    	if(!TextUtils.isEmpty(jump_url)){
	    		IMUtils.processUrlInMsg(context, jump_url);
	    	} else {
	    		ImLog.debug("CardEvent: sell jump url is empty");
	    	}
		}
	}
	
	/**
	 * Reports only when the context is an IMActivity. The jump URL and show type come from card or
	 * coupon content, and any other content reports an empty URL and type 0.
	 */
	protected void reportMessageClick(Context context,IMMessage message)
	{
		boolean isImActivity = context instanceof IMActivity;
		if (!isImActivity){
			return;
		}
		String jumpUrl = "";
		int cardType = 0;
		if (message.mMsgContent instanceof CardMsgContent){
			CardMsgContent cardMessageItem = (CardMsgContent)message.mMsgContent;
			jumpUrl = cardMessageItem.getMsgJumpUrl();
			cardType = cardMessageItem.getShowType();
		}else if (message.mMsgContent instanceof CouponMsgContent){
			CouponMsgContent couponMsgItem = (CouponMsgContent)message.mMsgContent;
			jumpUrl = couponMsgItem.getCouponUrl();
			cardType = couponMsgItem.getShowType();
		}
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("fromUID", String.valueOf(message.mFromContact.mId));
		map.put("toUID", String.valueOf(message.mToContact.mId));
		map.put("msgID", String.valueOf(message.mServerMsgID));
		map.put("cardJumpUrl", jumpUrl);
		map.put("cardType", String.valueOf(cardType));
		map.put("chatType", String.valueOf(message.mChatType));
		if (isImActivity)
		{
			IMReportManager.getInstance().simpleReportClick((IMActivity)context, "im_chat_card_msg_click", map);
		}
	}
	
}
