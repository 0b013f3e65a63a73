package com.jalnelix.android.wdb.business.common.recommend.model.response.filter;

import java.io.Serializable;

/** One filter word of a recommend list, with its icon. */
public class FilterItemInfo implements Serializable {
    public String title;
    public String icon;
}
