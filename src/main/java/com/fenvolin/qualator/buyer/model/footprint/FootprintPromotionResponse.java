package com.fenvolin.qualator.buyer.model.footprint;

import java.io.Serializable;
import java.util.List;

/**
 * The goods among the footprints whose price has dropped, and how many there are.
 */
public class FootprintPromotionResponse implements Serializable {

    private int promotionItemSize;
    private List<ItemPromotionFooterListBean> itemPromotionFooterList;

    public int getPromotionItemSize() {
        return promotionItemSize;
    }

    public void setPromotionItemSize(int promotionItemSize) {
        this.promotionItemSize = promotionItemSize;
    }

    public List<ItemPromotionFooterListBean> getItemPromotionFooterList() {
        return itemPromotionFooterList;
    }

    public void setItemPromotionFooterList(List<ItemPromotionFooterListBean> itemPromotionFooterList) {
        this.itemPromotionFooterList = itemPromotionFooterList;
    }

    /**
     * A goods whose price dropped since the user looked at it.
     */
    public static class ItemPromotionFooterListBean extends BaseFootprintBean {
        private String itemId;

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }
    }
}
