// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here: the Weibo app's answer (older API): errCode 0 done, 1 cancelled, 2 failed.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
