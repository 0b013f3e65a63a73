package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/**
 * The hot search word shown in the search box, and where it leads.
 */
public class ShadowWordResponse implements Serializable {
    public String keyword;
    public String jumpUrl;
    public String showKeyword;
}
