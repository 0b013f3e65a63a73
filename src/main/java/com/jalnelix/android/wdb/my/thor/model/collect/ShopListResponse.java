/*
 * Carries a list of RecentShop entries along with a lastPage flag and an ad type code.
 */
package com.jalnelix.android.wdb.my.thor.model.collect;

import java.util.ArrayList;

/**
 * 关注店铺列表实体
 */
public class ShopListResponse {
    public boolean lastPage;
    public int bottomAdType;
    public ArrayList<RecentShop> shopList;
}
