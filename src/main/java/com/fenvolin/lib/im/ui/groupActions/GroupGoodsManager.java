package com.fenvolin.lib.im.ui.groupActions;

import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;

/**
 * 群商品的请求
 */
public class GroupGoodsManager {

    /** 第 page 页（从 1 起）的群商品，每页 pageSize 件 */
    public static void getGroupGoodsList(int page, int pageSize,
                                         NetworkCallbackFactory.AbsCommonCallback<GroupGoodsListBean> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetGroupGoodsList(page, pageSize),
                new GroupGoodsListCallback(callback));
    }
}
