package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * The pick-up code of an order picked up in a shop.
 */
public class PickUpInfo implements Serializable {
    public String title;
    public String code;
    public String tips;
}
