package com.fenvolin.lib.im.request;

import android.content.Context;

import com.fenvolin.net.NetAppUtil;
import com.fenvolin.net.request.NetRequest;
import com.geili.fenvolin.util.SafeUtil;

/**
 * 快捷回复列表页的请求（查询、删除）：走网络库的加密请求，用请求的 kid 加密
 */
public class ShortCutRequest extends NetRequest {

    private String mKid;

    public ShortCutRequest(Context context, String url) {
        super(context, url);
    }

    @Override
    public String getKID() {
        return mKid;
    }

    @Override
    public void setKID(String kid) {
        mKid = kid;
    }

    @Override
    public String encryptPostData(byte[] data) {
        return SafeUtil.doEncryptRequestData(NetAppUtil.getAppContext(), data, getKID());
    }
}
