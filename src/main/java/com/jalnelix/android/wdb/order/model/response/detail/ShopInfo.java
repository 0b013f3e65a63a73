package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;

public class ShopInfo implements Serializable {
}
