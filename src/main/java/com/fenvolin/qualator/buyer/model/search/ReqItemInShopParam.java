/*
 * Carries the keyword and the shop ids for an in-shop search request, on top of the fields
 * inherited from BaseVapRequestDO.
 */
package com.fenvolin.qualator.buyer.model.search;

import com.fenvolin.qualator.buyer.model.BaseVapRequestDO;

import java.util.ArrayList;
import java.util.List;

/**
 * 店内搜索结果的请求参数模型
 */
public class ReqItemInShopParam extends BaseVapRequestDO {

    String keyWord;
    ArrayList<String> shopIdList;

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setShopIdList(ArrayList<String> shopIdList) {
        this.shopIdList = shopIdList;
    }

    public String getKeyWord() {
        return keyWord;
    }

    /**
     * Returns the same list that was passed to setShopIdList, typed as List, or null if it was
     * never set.
     */
    public List<String> getShopIdList() {
        return shopIdList;
    }
}
