package com.jalnelix.android.wdb.order.model.response;

import java.io.Serializable;

/**
 * A small tag shown beside a good or an order: an icon, or a text when there is no icon.
 */
public class IconItem implements Serializable {
    public String iconUrl;
    public String text;
}
