package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * A contact entry of an order's detail (seller, service): its text, icon and link.
 */
public class ContactButton implements Serializable {
    public String text;
    public String url;
    public String iconUrl;
}
