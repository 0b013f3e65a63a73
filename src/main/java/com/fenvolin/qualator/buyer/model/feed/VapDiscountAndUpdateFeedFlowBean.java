/*
 * Feed content for discount and new-item updates: status, text, items, counts and full-reduction
 * tiers. Helper methods turn the fullCutType and activityStatus codes into flags and labels, and
 * getReduceResult joins tier strings for display.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VapDiscountAndUpdateFeedFlowBean extends com.jalnelix.android.wdb.follow.model.BaseFeedContent {

    public int activityStatus;

    /**
     * Filled from the JSON key content, not feedContent.
     */
    @JSONField(name = "content")
    public String feedContent;

    public ArrayList<com.jalnelix.android.wdb.follow.model.FollowCommodityBean> items;
    /**
     * 满减类型(1 全店满减 2 单品满减)
     */
    public int fullCutType;
    /**
     * 商品数量
     */
    public int itemCnt;
    public int newItemCount;
    public int discountCount;
    public List<CutItem> fullCutDetail;

    /**
     * 是否是全场活动
     *
     * @return true:全场活动，false：不是全场活动
     */
    public boolean isShopCut() {
        return fullCutType == 1;
    }

    /**
     * 是否显示满减描述
     */
    public boolean isShowCutDesc() {
        // True for either reduction type; any other value, 0 included, hides the description.
        return fullCutType == 1 || fullCutType == 2;
    }

    /**
     * 是否是单品活动
     * @return true:单品活动，false:不是单品活动
     */
    public boolean isItemCut() {
        return fullCutType == 2;
    }

    /**
     * 是否超过3个商品
     * @return ture 超过 false未超过
     */
    public boolean isMaxCount() {
        // Either count must exceed three, so exactly three gives false.
        if (itemCnt > 3 || newItemCount > 3) {
            return true;
        }
        return false;
    }

    /**
     * 活动状态是否为进行中(2)或0
     */
    public boolean isActivityStart() {
        // Status 0 is treated the same as in progress.
        if (activityStatus == 2 || activityStatus == 0) {
            return true;
        }
        return false;
    }

    // 1:未开始，2:进行中。3：已结束
    public String getActivityStateText() {
        // Only 1 and 3 get a label; 2, 0 and any other value give an empty string.
        if (activityStatus == 1) {
            return "活动未开始";
        } else if(activityStatus == 3){
            return "活动已结束";
        }
        return "";
    }

    // 状态转换
    public boolean getActivityStateSelect() {
        // True only for status 1, not started.
        if (activityStatus == 1) {
            return true;
        }
        return false;
    }

    public static class CutItem implements Serializable {
        public long fullPrice;

        public long cutPrice;

        public String getReduceStr(){
            // Prices are longs, so only negative values count as missing; zero still prints.
            if(fullPrice < 0 || cutPrice < 0){
                return "";
            }
            return "满" + NumberParser.parseDivision(fullPrice, 100.0) + "减" + NumberParser.parseDivision(cutPrice, 100.0);
        }
    }

    /**
     * Joins at most the first two tiers with two spaces; unlike ReduceActivityItem, no ellipsis
     * marks further tiers, so three tiers give "A  B".
     */
    public String getReduceResult(){
        StringBuilder sb = new StringBuilder();
        if(fullCutDetail != null && !fullCutDetail.isEmpty()){
            sb.append(fullCutDetail.get(0).getReduceStr());
            if(fullCutDetail.size() > 1){
                sb.append("  ").append(fullCutDetail.get(1).getReduceStr());
            }
            return sb.toString();
        }
        return "";
    }
}
