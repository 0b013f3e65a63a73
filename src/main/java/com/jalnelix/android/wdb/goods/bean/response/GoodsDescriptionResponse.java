package com.jalnelix.android.wdb.goods.bean.response;

import com.alibaba.fastjson.JSONArray;
import com.jalnelix.android.wdb.goods.bean.description.ItemCateBean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of getDetailDesc: the description entries as sent (each parsed by its type) and the
 * categories of the item.
 */
public class GoodsDescriptionResponse implements Serializable {
    public ItemDetail itemDetail;

    public static class ItemDetail implements Serializable {
        public JSONArray itemContents;
        public List<ItemCateBean> itemCates;
    }
}
