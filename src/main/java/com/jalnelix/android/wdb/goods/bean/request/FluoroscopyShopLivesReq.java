package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of live.fluoroscopyShopLives: the shop.
 */
public class FluoroscopyShopLivesReq implements Serializable {
    public Long shopId;
}
