package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

/**
 * A topic tag of a buyer tip.
 */
public class ExpTagBean implements Serializable {
    public String tagName;
    public String jumpUrl;
}
