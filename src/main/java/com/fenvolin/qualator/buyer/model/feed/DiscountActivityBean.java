/*
 * Holds a list of discount activities, each with a name, item images, an item count, a seller and
 * a numeric status that getActivityState turns into a display label.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;
import java.util.List;

public class DiscountActivityBean {
    public List<DiscountActivityItem> discount_list;

    public static class DiscountActivityItem extends BaseActivityBean {
        public String activity_name;
        public List<DiscountItem> items;
        public String items_cnt;
        public String seller_id;
        public String id;
        public int activity_status;   //1:未开始  2:进行中  其他:过期

        public DiscountActivityItem() {
            // Every discount activity item fixes the inherited type field to 0.
            type = 0;
        }

        /**
         * Any status other than 1 or 2, including the default 0, falls through to the expired
         * label.
         */
        public String getActivityState() {
            if (activity_status == 1) {
                return "未开始";
            } else if (activity_status == 2) {
                return "进行中";
            }
            return "已过期";
        }
    }

    public static class DiscountItem implements Serializable {
        public String img;
    }
}
