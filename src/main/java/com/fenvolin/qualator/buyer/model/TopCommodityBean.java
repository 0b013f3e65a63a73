package com.fenvolin.qualator.buyer.model;

/**
 * Pinned item. The public fields and these plain accessors read and write the same values with no
 * checks.
 */
public class TopCommodityBean {

    //置顶商品ID
    public String itemId;
    //置顶商品图片
    public String itemMainPic;
    public String getItemId() {
        return itemId;
    }

    public String getItemMainPic() {
        return itemMainPic;
    }
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemMainPic(String itemMainPic) {
        this.itemMainPic = itemMainPic;
    }

}
