package com.jalnelix.android.wdb.my.thor.model.search;

import java.io.Serializable;

/**
 * The shaded keyword shown in the search box of the My page; a tap searches with it.
 */
public class ShadeWordBean implements Serializable {
    public String showKeyword;
    public int type;
    public String redirectUrl;
    public String materialKey;
    public long materialId;

    public String getShowKeyword() {
        return showKeyword;
    }

    public int getType() {
        return type;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
