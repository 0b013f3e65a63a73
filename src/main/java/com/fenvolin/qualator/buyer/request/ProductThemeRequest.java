package com.fenvolin.qualator.buyer.request;

/**
 * A page of the goods of one theme.
 */
public class ProductThemeRequest extends BasePageRequest {
    public String themeId;

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }
}
