/*
 * Supplies what the encrypting request needs: a stored kid, which getParams sends as the kid
 * parameter by default, and encryption that passes the payload bytes and that kid to SafeUtil with
 * the application context.
 */
package com.fenvolin.net.request;

import android.content.Context;

import com.geili.fenvolin.util.SafeUtil;
import com.fenvolin.net.NetAppUtil;

/**
 * 默认的可加密请求
 * 
 */
public class DefaultEncryptHttpRequest extends AbsEncryptRequest {

	public DefaultEncryptHttpRequest(Context context, String url) {
		super(context, url);
	}
    
	@Override
	public String getKID() {
	    return mKid;
	}

	@Override
	public void setKID(String kid) {
		this.mKid = kid;
	}
	
	private String mKid ;
	
	@Override
	public String encryptPostData(byte[] postData) {
		return SafeUtil.doEncryptRequestData(NetAppUtil.getAppContext(), postData, getKID());
	}

}
