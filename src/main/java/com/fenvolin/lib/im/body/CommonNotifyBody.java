/*
 * A data message built from a bean's content string with a given show type.
 */
package com.fenvolin.lib.im.body;

import com.fenvolin.lib.im.util.IMBusBean;

import java.util.Map;

/**
 * 通用类型消息通知
 */
public class CommonNotifyBody extends BusMsgBody{
	public CommonNotifyBody(Map<String, Object> userData, int msgShowType, IMBusBean.BusBeanData busBeanData){
		super(userData, msgShowType, busBeanData.content);
	}
}
