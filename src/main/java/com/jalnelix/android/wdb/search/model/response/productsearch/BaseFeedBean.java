/*
 * Base for search feed cards: it keeps tracking strings, material identity, collection and
 * exposure flags, and two type fields that getType resolves into one.
 */
package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;

public class BaseFeedBean implements Serializable {
    public String spoor;
    public String adsk;
    public long materialId;
    public String materialKey;
    public int viewType;
    public boolean isCollected;
    public int frontType;
    public int position;
    /**
     * A positive viewType wins; otherwise frontType is returned. For example, viewType 0 and
     * frontType 124 give 124, and after setType(121) the result is 121.
     */
    public int getType() {
        return viewType>0? viewType :frontType;
    }

    public void setType(int type) {
        this.viewType = type;
    }

    public boolean hasExposure;
}
