/*
 * Pairs a display style int with the ProductViewSetting switches, both held in private fields
 * behind plain getters and setters.
 */
package com.fenvolin.qualator.buyer.model;

public class TemplateConfig {
    /**
     * 展示节点样式
     */
    private int showStyle;
    private ProductViewSetting settings;

    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    public ProductViewSetting getSettings() {
        return settings;
    }

    public void setSettings(ProductViewSetting settings) {
        this.settings = settings;
    }
}
