package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;

/**
 * A collected shop that has news (new items or activities).
 */
public class NoticeBean implements Serializable {
    public String shopId;
    public String shopName;
    public String shopLogo;

    public String getShopLogo() {
        return shopLogo;
    }
}
