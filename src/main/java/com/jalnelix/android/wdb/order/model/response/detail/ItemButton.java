package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * A button beside one good of an order (refund, comment ...).
 */
public class ItemButton implements Serializable {
    public String text;
    public String url;
    public int highLight;
    public String bubbleDesc;
}
