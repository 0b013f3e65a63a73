package com.jalnelix.android.wdb.my.thor.model.collect;

/**
 * A row of a collected-shop group's list (SyveVanAdapter): 101 is a title row, 102 a recommended
 * group card, below 100 a shop.
 */
public interface SyveVanCard {

    int getCollectCardType();
}
