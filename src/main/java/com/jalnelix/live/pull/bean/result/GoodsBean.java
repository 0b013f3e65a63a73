/*
 * Response holding a list of goods entries, each with an ID, name, price and picture address kept
 * as strings. GoodsData is also the element type of the items lists in the forecast, live-info and
 * recommend beans.
 */
package com.jalnelix.live.pull.bean.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品
 */
public class GoodsBean extends BaseLiveBean{
    /**
     * Starts as an empty list, so reading or printing it is null-free unless a parser or caller
     * assigns null.
     */
    public List<GoodsData> data = new ArrayList<>();

    @Override
    public String toString() {
        return "GoodsBean{" +
                "data=" + data +
                '}';
    }

    /**
     * Serializable so entries can pass through Java serialization inside the enclosing live beans'
     * Serializable data classes.
     */
    public static final class GoodsData implements Serializable {
        public String itemId; // 商品ID
        public String itemName; // 商品名称
        public String itemPrice; // 价格
        public String itemPic; // 图片地址

        @Override
        public String toString() {
            // itemId and itemPrice are printed without quotes, while name and picture are quoted.
            return "GoodsData{" +
                    "itemId=" + itemId +
                    ", itemName='" + itemName + '\'' +
                    ", itemPrice=" + itemPrice +
                    ", itemPic='" + itemPic + '\'' +
                    '}';
        }
    }

}
