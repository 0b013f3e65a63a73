/*
 * Pairs a category identifier with its name, both stored as package-private strings and reached
 * through getters and setters.
 */
package com.fenvolin.qualator.buyer.model.productsearch;

public class TaobaoCategoryDO {
    String taobaoCategoryID;
    String categoryName;

    public String getTaobaoCategoryID() {
        return taobaoCategoryID;
    }

    public void setTaobaoCategoryID(String taobaoCategoryID) {
        this.taobaoCategoryID = taobaoCategoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
