// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here: a request to the Weibo app (older API).
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
