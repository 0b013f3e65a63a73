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
    public boolean selected;     //是否选中
    public int position;         //在页签中的位置

    public TabBean() {
    }

    /**
     * Sets only the key; name, both icon URLs and contentUrl stay null.
     */
    public TabBean(String key) {
        this.key = key;
    }

    /**
     * A tab of a pager shown by its name: whether it is chosen, and its index among the pages.
     */
    public TabBean(String name, boolean selected, int position) {
        this.name = name;
        this.selected = selected;
        this.position = position;
    }
}
