package com.jalnelix.android.wdb.order.model.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Whether each good of an earlier order can still be bought ("buy again").
 */
public class BuyerCheckOrderResponse implements Serializable {
    private List<CommodityItem> item_list = new ArrayList<>();

    public List<CommodityItem> getItem_list() {
        return item_list;
    }

    public void setItem_list(List<CommodityItem> item_list) {
        this.item_list = item_list;
    }

    public static class CommodityItem implements Serializable {
        public String item_id;
        public String item_name;
        public String sku_id;
        public int count;
        public String img_head;
        public boolean sold_out;
        public boolean normal;
    }
}
