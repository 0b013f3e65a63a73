package com.jalnelix.android.wdb.share.bean.response;

import java.io.Serializable;

/**
 * 分享短链接口的结果。
 */
public class GetShareUrlResponse implements Serializable {
    public boolean success;
    public String shareUrl;
}
