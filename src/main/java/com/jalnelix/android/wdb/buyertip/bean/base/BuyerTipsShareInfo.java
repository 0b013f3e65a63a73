package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

/**
 * What a buyer tip is shared with: link, title, text and picture.
 */
public class BuyerTipsShareInfo implements Serializable {
    public String url;
    public String title;
    public String desc;
    public String img;
}
