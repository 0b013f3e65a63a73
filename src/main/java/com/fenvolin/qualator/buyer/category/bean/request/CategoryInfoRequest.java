package com.fenvolin.qualator.buyer.category.bean.request;

import java.io.Serializable;

/**
 * Asks for the content of one category tab; type 0 is the recommend tab.
 */
public class CategoryInfoRequest implements Serializable {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
