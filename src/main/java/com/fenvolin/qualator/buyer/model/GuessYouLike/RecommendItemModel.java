package com.fenvolin.qualator.buyer.model.GuessYouLike;

import java.io.Serializable;

/**
 * One goods of the "guess you like" list. viewType is set by the list: 2 for goods, 1 for its
 * footer.
 */
public class RecommendItemModel implements Serializable {
    public String adsk;
    private String itemId;
    private String itemName;
    private String itemMainPic;
    private String sellerId;
    private String spoor;
    private int viewType;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemMainPic() {
        return itemMainPic;
    }

    public void setItemMainPic(String itemMainPic) {
        this.itemMainPic = itemMainPic;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getSpoor() {
        return spoor;
    }

    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
