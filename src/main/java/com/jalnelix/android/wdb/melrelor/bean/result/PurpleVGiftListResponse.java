/*
 * Wraps a balance config and two separate lists of gift entries, gifts and giftList, in one
 * serializable response. The two lists are independent fields with no link between them; either
 * may be null when absent, and the getters return the stored lists themselves.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

public class PurpleVGiftListResponse implements Serializable{
    private PurpleVGiftBalanceConfigResponse balanceConfig;
    private List<PurpleVGiftListItemResponse> gifts;

    private List<PurpleVGiftListItemResponse> giftList;

    public PurpleVGiftBalanceConfigResponse getBalanceConfig() {
        return balanceConfig;
    }

    public void setBalanceConfig(PurpleVGiftBalanceConfigResponse balanceConfig) {
        this.balanceConfig = balanceConfig;
    }

    public List<PurpleVGiftListItemResponse> getGifts() {
        return gifts;
    }

    public void setGifts(List<PurpleVGiftListItemResponse> gifts) {
        this.gifts = gifts;
    }

    public List<PurpleVGiftListItemResponse> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<PurpleVGiftListItemResponse> giftList) {
        this.giftList = giftList;
    }
}
