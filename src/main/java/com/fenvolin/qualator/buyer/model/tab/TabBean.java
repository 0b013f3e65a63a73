package com.fenvolin.qualator.buyer.model.tab;

public class TabBean {
    /**
     * key : microshop
     * name : 微店
     * iconUrlAndroid
     * contentUrl
     */

    public String key;           //标识
    public String name;          //名称
    public String iconUrlAndroid;//普通状态图
    public String selectIconUrlAndroid;//点中状态图
    public String contentUrl;

    public TabBean() {
    }

    /**
     * Sets only the key; name, both icon URLs and contentUrl stay null.
     */
    public TabBean(String key) {
        this.key = key;
    }
}
