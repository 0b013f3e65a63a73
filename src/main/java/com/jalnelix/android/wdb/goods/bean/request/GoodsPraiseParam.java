package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of a praise call on a buyer experience: the id praised.
 */
public class GoodsPraiseParam implements Serializable {
    private String id;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
