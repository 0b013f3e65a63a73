/*
 * Holds group-buy activity items, each a Serializable BaseActivityBean with price getters and a
 * chosen flag; getGroupnIds collects their detail ids.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupActivityBean {
    public List<GroupActivityItem> grouponList;

    /**
     * Always returns a new list. It is empty when the input is null or empty; otherwise it holds
     * one detailId per item in list order, with duplicates kept. For example, ids 7, 7, 9 give [7,
     * 7, 9].
     */
    public static List<Integer> getGroupnIds(List<GroupActivityItem> grouponlist) {
        List<Integer> ids = new ArrayList<Integer>();
        if (grouponlist == null || grouponlist.size() == 0) {
            return ids;
        } else {
            for (GroupActivityItem item : grouponlist) {
                ids.add(item.detailId);
            }
            return ids;
        }
    }


    public static class GroupActivityItem extends BaseActivityBean implements Serializable{
        public int detailId;
        public String itemId;
        public String itemMainPic;
        public String itemName;
        public String itemOriginPrice;
        public int maxJoinCount;
        public String promotionPrice;
        public int status;
        public boolean choosed;

        /**
         * Sets the inherited type to 2 after the super constructor runs, and starts each item as
         * not chosen.
         */
        public GroupActivityItem() {
            super();
            this.type = 2;
            this.choosed = false;
        }

        /**
         * Passes promotionPrice with 100.0 to NumberParser.parseDivision and hands the resulting
         * text to NumberParser.appendRMB; getItemOriginalPrice does the same with itemOriginPrice.
         */
        public String getItemPromotionPrice() {
            return NumberParser.appendRMB(NumberParser.parseDivision(promotionPrice, 100.0));
        }

        public String getItemOriginPrice() {
            return NumberParser.appendRMB(NumberParser.parseDivision(itemOriginPrice, 100.0));
        }
    }
}
