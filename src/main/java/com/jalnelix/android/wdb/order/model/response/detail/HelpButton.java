package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * A help entry of an order's detail, highlighted or with a bubble when the server says so.
 */
public class HelpButton implements Serializable {
    public String text;
    public String url;
    public int highLight;
    public String bubbleDesc;
}
