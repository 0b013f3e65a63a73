/*
 * Pairs a seller tag's numeric id with its display name.
 */
package com.fenvolin.qualator.buyer.model.shop;

public class SellerTagInfo {
    public long tagId;
    public String tagName;
}
