/*
 * Shares the current goods detail state between code that brackets its use with acquire and
 * release: item info, its tracker, the chosen SKU event, a flag and a selected comment. Item info
 * and tracker are written together through one setter, while the SKU event, flag and comment each
 * have their own.
 */
package com.jalnelix.android.wdb.goods.util;

import com.jalnelix.android.wdb.goods.bean.response.ItemCommentsResponse;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.transaction.event.SkuEvent;

/**
 * 商品详情数据缓存
 */

public class GoodsDetailCache {
    private ItemInfoResponse itemInfo;
    private GoodsUtTracker itemExtra;
    private SkuEvent skuEvent;
    private boolean flag;
    private int refCount = 0;
    private ItemCommentsResponse.ItemComment selectedComment;

    private static volatile GoodsDetailCache instance;
    /**
     * Double-checked lazy creation on the volatile field, so only one instance is ever built.
     */
    public static GoodsDetailCache getInstance() {
        if (instance == null) {
            synchronized (GoodsDetailCache.class) {
                if (instance == null) {
                    instance = new GoodsDetailCache();
                }
            }
        }
        return instance;
    }
    public void acquire() {
        refCount ++;
    }
    /**
     * When the count falls to zero, only item info, tracker and SKU event are cleared. The flag
     * and selectedComment keep their values across this reset.
     */
    public void release() {
        refCount --;
        if (refCount == 0) {
            itemInfo = null;
            itemExtra = null;
            skuEvent = null;
        }
    }
    public void setItemAndExtra(ItemInfoResponse itemInfo,GoodsUtTracker itemExtra) {
        this.itemInfo = itemInfo;
        this.itemExtra = itemExtra;
    }
    public void setSkuEvent(SkuEvent skuEvent) {
        this.skuEvent = skuEvent;
    }
    public ItemInfoResponse getItemInfo() {
        return itemInfo;
    }

    public GoodsUtTracker getItemExtra() {
        return itemExtra;
    }

    public SkuEvent getSkuEvent() {
        return skuEvent;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public ItemCommentsResponse.ItemComment getSelectedComment() {
        return selectedComment;
    }

    public void setSelectedComment(ItemCommentsResponse.ItemComment selectedComment) {
        this.selectedComment = selectedComment;
    }
}
