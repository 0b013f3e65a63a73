/*
 * Holds a Context together with a tab name and id, city, category jump URL, parent index and a
 * shop operation listener. Callers set these after construction through the setters or the public
 * fields, and nothing here validates them.
 */
package com.jalnelix.android.wdb.homepage.model;

import android.content.Context;

import java.io.Serializable;

public class HomeAdapterData implements Serializable {

    public HomeAdapterData(Context context) {
        // Only the context is set here; every other field keeps its default of null or 0 until
        // set.
        this.context = context;
    }

    public Context context;
    private String city;

    private ShopOperationListener shopOperationListener;

    public String tabName;

    public int tabId;

    private String catJumpUrl;

    private int parentIndex;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public ShopOperationListener getShopOperationListener() {
        return shopOperationListener;
    }

    public void setShopOperationListener(ShopOperationListener shopOperationListener) {
        this.shopOperationListener = shopOperationListener;
    }

    public String getCatJumpUrl() {
        return catJumpUrl;
    }

    public void setCatJumpUrl(String catJumpUrl) {
        this.catJumpUrl = catJumpUrl;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
