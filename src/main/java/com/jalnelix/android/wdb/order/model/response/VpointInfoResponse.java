package com.jalnelix.android.wdb.order.model.response;

import com.jalnelix.android.wdb.order.model.CommodityItem;

/**
 * The buyer's points card: the points, what they deduct and the page that explains them.
 */
public class VpointInfoResponse extends CommodityItem {
    private String vpoint;
    private String deduction;
    private String url;
    private String weex;

    public String getVpoint() {
        return vpoint;
    }

    public void setVpoint(String vpoint) {
        this.vpoint = vpoint;
    }

    public String getDeduction() {
        return deduction;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWeex() {
        return weex;
    }

    public void setWeex(String weex) {
        this.weex = weex;
    }
}
