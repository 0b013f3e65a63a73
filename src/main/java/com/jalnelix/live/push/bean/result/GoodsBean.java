/*
 * Result holding the goods list for streaming; data starts as an empty list, so an absent list
 * still iterates without null checks.
 */
package com.jalnelix.live.push.bean.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取推流商品列表
 */
public class GoodsBean extends BaseLiveBean {


    public List<GoodsData> data = new ArrayList<>();

    public static final class GoodsData implements Serializable {

        /**
         * Every goods field, the id and price included, is held as a String.
         */
        public String itemId;

        public String itemName;

        public String itemPrice;

        public String itemPic;

        @Override
        public String toString() {
            // Name and pic are printed in quotes, but id and price are not, even though all four
            // are Strings.
            return "GoodsData{" +
                    "itemId=" + itemId +
                    ", itemName='" + itemName + '\'' +
                    ", itemPrice=" + itemPrice +
                    ", itemPic='" + itemPic + '\'' +
                    '}';
        }
    }


    @Override
    public String toString() {
        return "GoodsBean{" +
                "data=" + data +
                '}';
    }
}
