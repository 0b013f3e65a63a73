/*
 * Handles taps on payment cards: after the inherited click report, only cards the user received
 * open their jump URL.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;

/**
* @Description: 支付卡片
*/
public class CardMsgPayEvent extends CardMsgEvent{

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
		// "is_send" is true for the sender's own card, so tapping it only reports; a missing key
		// reads as false.
		boolean isSend = data.getBoolean("is_send");
		if(isSend) return;
		String jumpUrl = data.getString("jump_url");
    	if(!TextUtils.isEmpty(jumpUrl)){
    		IMUtils.processUrlInMsg(context, jumpUrl);
    	} else {
    		ImLog.debug("CardEvent: in payCard msg event jump url is empty");
    	}
	}
}
