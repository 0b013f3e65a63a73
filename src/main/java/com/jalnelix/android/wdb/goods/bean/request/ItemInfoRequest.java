package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;

/**
 * Parameters of getItemInfo: the item, its ad and source keys, and the buyer's chosen address.
 */
public class ItemInfoRequest implements Serializable {
    private String itemId;
    private String adsk;
    private String wfr;
    private ItemInfoResponse.BuyerAddress buyerAddress;

    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public String getAdsk() { return adsk; }
    public void setAdsk(String adsk) { this.adsk = adsk; }
    public String getWfr() { return wfr; }
    public void setWfr(String wfr) { this.wfr = wfr; }
    public ItemInfoResponse.BuyerAddress getBuyerAddress() { return buyerAddress; }
    public void setBuyerAddress(ItemInfoResponse.BuyerAddress buyerAddress) { this.buyerAddress = buyerAddress; }
}
