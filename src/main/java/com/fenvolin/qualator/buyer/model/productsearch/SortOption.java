/*
 * Holds one sort choice as four strings, for display text, image, sort key and order, each with a
 * getter and a setter.
 */
package com.fenvolin.qualator.buyer.model.productsearch;

public class SortOption {

    /**
     * These fields are package-private, so code outside this package has to go through the
     * accessors.
     */
    String sortImgText;
    String sortImg;
    String sortKey;
    String order;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSortImg() {
        return sortImg;
    }

    public void setSortImg(String sortImg) {
        this.sortImg = sortImg;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortImgText() {
        return sortImgText;
    }

    public void setSortImgText(String sortImgText) {
        this.sortImgText = sortImgText;
    }

}
