package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * A discount choice as the order requests send it back.
 */
public class ItemDiscount implements Serializable {
    public String logo;
    public String id;
    public int isChecked;
    public String title;
    public Object extend;
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setExtend(Object extend) {
        this.extend = extend;
    }
}
