/*
 * Wraps a list of recommended saying items from ListSayingResponse.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 说说推荐商品列表
 */
public class BackSayingRecBean implements Serializable {

    public List<ListSayingResponse.SayingRecItem> items;
}
