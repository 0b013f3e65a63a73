/*
 * Carries a new saying for a shop: its text, image list and item id list, both lists starting
 * empty rather than null.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import com.jalnelix.vap.android.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 写说说请求
 */
public class WriteSayingRequest extends BaseRequest {
    public List<String> imgList = new ArrayList<>();//说说图片
    public List<String> itemIdList = new ArrayList<>();//说说商品ID
    public String text;//文本
    public String shopId;
    /**
     * Prints text, images and shopId, but not itemIdList.
     */
    @Override
    public String toString() {
        return "WriteSayingRequest{" +
                "text='" + text + '\'' +
                ", imgList=" + imgList +
                ", shopId='" + shopId + '\'' +
                '}';
    }
}
