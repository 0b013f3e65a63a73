/*
 * Fetches the ShopThorApi service from the ThorManager singleton on each call instead of keeping
 * it.
 */
package com.jalnelix.android.wdb.shop.thor;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

import melrelor.service3.ShopThorApi;

/**
 * Description: Thor服务获取
 */
public class ThorServices {

    public static ShopThorApi getShopService() {
        return ThorManager.getInstance().getService(ShopThorApi.class);
    }

}
