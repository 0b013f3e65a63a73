package com.jalnelix.android.wdb.business.common.bean;

import java.io.Serializable;

/** The seller's WeChat contact a buyer may add: name shown, remark, QR logo and WeChat id. */
public class WeChatInfo implements Serializable {
    public String displayName;
    public String remark;
    public String weChatLogo;
    public String weChat;
}
