/*
 * Routes taps on order cards after reporting them through the inherited reportMessageClick. The
 * "card_type" value picks the branch. 71 is dropped outside the buyer package, and 66 broadcasts
 * an order source. Otherwise the host package decides between an order-id broadcast and opening
 * the jump URL.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;

/**
* @Description: 订单卡片类型
*/
public class CardMsgOrderEvent extends CardMsgEvent {
	
	private String orderId;
	
	/**
	 * Reports the click the same way as the parent, then routes: type 66 always broadcasts, the
	 * com.fenvolin.weishop package broadcasts by order id, and anything else opens the jump URL.
	 */
	@Override
	public void click(Context context, Bundle data) {
		
		if (data == null){
			return;
		}
		if (data.containsKey("key_message")){
			IMMessage message = (IMMessage) data.getSerializable("key_message");
			if (context != null && message != null){
				reportMessageClick(context, message); 
			}
		}
		
		data.getBoolean("is_send");
		String jumpUrl = data.getString("jump_url");
		String orderId = data.getString("order_id");
		
		// A missing "card_type" reads as 0, which takes the package-based branches below.
		int cardType = data.getInt("card_type", 0);
		//卡片类型71只在买家版中处理
		if(cardType == 71  && !"com.fenvolin.qualator.buyer".equals(context.getPackageName())){
			return;
		}
		
		if(cardType == 66 ){
			Intent intent = new Intent(IMUtils.ActionUtil.getSourceJumpAction(context));
			intent.putExtra("message_source_type", 1);
			intent.putExtra("message_source_id", orderId);
			intent.putExtra("key_consult_from_source", 10);
			AppUtils2.sendBroadcastSafely(context, intent);
		} else if ("com.fenvolin.weishop".equals(context.getPackageName())){
			// An empty order id stops here; it does not fall back to the jump URL.
			if(TextUtils.isEmpty(orderId)) {
				ImLog.debug("CardEvent: order id is empty");
				return;
			}
			
			// Unlike the type 66 branch, this broadcast sets no "key_consult_from_source" extra.
			Intent intent = new Intent(IMUtils.ActionUtil.getSourceJumpAction(context));
			intent.putExtra("message_source_type", 1);
			intent.putExtra("message_source_id", orderId);
			AppUtils2.sendBroadcastSafely(context, intent);
		} else {
			if(!TextUtils.isEmpty(jumpUrl)){
				IMUtils.processUrlInMsg(context, jumpUrl);
			} else {
	    		ImLog.debug("CardEvent: sell jump url is empty");
	    	}
		}
	}
}
