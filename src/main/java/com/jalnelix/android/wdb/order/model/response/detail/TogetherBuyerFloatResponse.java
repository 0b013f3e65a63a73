package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * The "buy together" float over an order's detail: its picture and the page it opens.
 */
public class TogetherBuyerFloatResponse implements Serializable {
    public String floatLayerImgUrl;
}
