package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;
import java.util.List;

/**
 * One module of the pay success page, named by its type.
 */
public class PaySuccessInfoModules implements Serializable {
    public String type;
    public String img;
    public String popupLink;
    public List<String> itemIds;
    public List<String> shopIds;
    public String getType() {
        return type;
    }
    public String getImg() {
        return img;
    }
    public String getPopupLink() {
        return popupLink;
    }
    public List<String> getItemIds() {
        return itemIds;
    }
    public List<String> getShopIds() {
        return shopIds;
    }
}
