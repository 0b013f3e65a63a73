package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * A region (province, city, area or town) with its code and name.
 */
public class AddressRegionRespProxyDTO implements Serializable {
    public long id;
    public String value;
    /** Set on the device when the buyer picked this region. */
    public boolean select;
    public long getId() {
        return id;
    }
    public String getValue() {
        return value;
    }
    public boolean isSelect() {
        return select;
    }
    public void setSelect(boolean select) {
        this.select = select;
    }
}
