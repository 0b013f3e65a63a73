package com.jalnelix.android.lib.share.vap.request;

import com.jalnelix.vap.android.BaseRequest;

/**
 * 好友列表的分页请求，page 从 1 开始。
 */
public class FriendsRequest extends BaseRequest {
    public int page = 1;
    public int limit = 20;
}
