/*
 * Request to delete chosen footprint entries: targetIds names them, footerType picks their kind,
 * and date goes along only for the kind its comment names.
 */
package com.fenvolin.qualator.buyer.request;

public class FootprintDeleteRequest extends BaseVapRequest {

    /**
     * These constants run from 0 to 2; nothing in this class reads them.
     */
    public static final int ITEM_GOODS = 0;
    public static final int ITEM_SHOP = 1;
    public static final int ITEM_DIARY = 2;

    private String targetIds; //用逗号隔开，最多200，如果含有风向，只可以传单个
    private int footerType; //1-商品 2-微店 3-风向
    private String date; //删除风向时才需要传

    public String getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(String targetIds) {
        this.targetIds = targetIds;
    }

    public int getFooterType() {
        return footerType;
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
