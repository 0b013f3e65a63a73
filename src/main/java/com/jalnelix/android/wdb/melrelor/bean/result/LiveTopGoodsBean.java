/*
 * A LiveGoodsBean whose constructor sets the inherited cardType to TYPE_TOP_ITEM.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

public class LiveTopGoodsBean extends LiveGoodsBean {

    public LiveTopGoodsBean() {
        cardType = TYPE_TOP_ITEM;
    }
}
