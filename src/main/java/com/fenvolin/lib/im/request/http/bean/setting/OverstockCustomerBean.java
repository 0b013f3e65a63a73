package com.fenvolin.lib.im.request.http.bean.setting;

import java.io.Serializable;

/**
 * 可接收积压提醒的一个客服；两个对象的 uid 相同即为同一客服
 */
public class OverstockCustomerBean implements Serializable {
    public long uid;
    public String name;
    private transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OverstockCustomerBean && ((OverstockCustomerBean) o).uid == uid;
    }

    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
