/*
 * Holds a list of full-reduction activity items; each item pairs its activity info with price
 * tiers and can render up to two tiers as one summary string.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.List;

public class ReduceActivityBean {
    public List<ReduceActivityItem> fullCutList;
    //满减活动
    public static class ReduceActivityItem extends BaseActivityBean {
        public ReduceInfo fullCutInfo;
        public List<ReduceItem> detail;

        public ReduceActivityItem() {
            super();
            // type is inherited from BaseActivityBean and is set to 1 for every full-reduction
            // item.
            type = 1;
        }

        /**
         * Joins the first two tiers with two spaces and appends an ellipsis when there are more
         * than two, so three tiers give "A  B..."; a null or empty list gives an empty string.
         */
        public String getReduceResult(){
            StringBuilder sb = new StringBuilder();
            if(detail != null && !detail.isEmpty()){
                sb.append(detail.get(0).getReduceStr());
                if(detail.size() > 1){
                    sb.append("  ").append(detail.get(1).getReduceStr());
                }
                if(detail.size() > 2){
                    sb.append("...");
                }
                return sb.toString();
            }
            return "";
        }
    }

    /**
     * 满减活动信息
     */
    public static class ReduceInfo implements Serializable {
        public long id;
        /**
         * 1(全店满减)，其他(商品满减)
         */
        public int type;
        /**
         * 活动名称
         */
        public String title;
        /**
         * 活动状态
         */
        public int status;

        public String start_time;
        public String end_time;

        public String getActivityTitle() {
            return type == 1 ? "全店满减" : "商品满减";
        }

        public String getActivityState() {
            // Status 1 reads not started and 2 in progress; any other value, 0 included, reads
            // expired.
            return status == 1 ? "未开始" : (status == 2 ? "进行中" : "已过期");
        }
    }


    /**
     * 满减具体信息
     */
    public static class ReduceItem implements Serializable {
        public String fullPrice;
        public String cutPrice;

        /**
         * Returns empty when either price is missing; otherwise each price goes to
         * NumberParser.parseDivision with 100.0 as divisor.
         */
        public String getReduceStr(){
            if(TextUtils.isEmpty(fullPrice) || TextUtils.isEmpty(cutPrice)){
                return "";
            }
            return "满" + NumberParser.parseDivision(fullPrice, 100.0) + "减" + NumberParser.parseDivision(cutPrice, 100.0);
        }
    }
}
