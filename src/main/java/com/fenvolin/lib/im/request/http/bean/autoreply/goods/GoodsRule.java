package com.fenvolin.lib.im.request.http.bean.autoreply.goods;

import java.io.Serializable;
import java.util.List;

/**
 * 商品自动回复的一条规则：规则 id 与它所含的商品
 */
public class GoodsRule implements Serializable {
    public String ruleId;
    public List<GoodsInfo> itemInfos;

    public static class GoodsInfo implements Serializable {
        public String itemName;
        public String itemImage;
        public String itemId;
        public String itemStatus;
        public String price;
    }
}
