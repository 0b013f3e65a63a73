package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

/**
 * A shop's tag; only its logo picture is shown.
 */
public class ShopTagInfoBean implements Serializable {
    public String logo;
}
