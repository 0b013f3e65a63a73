/*
 * Holds a shop's seller tags both as plain names and as SellerTagInfo entries.
 */
package com.fenvolin.qualator.buyer.model.shop;

import java.util.List;

public class WeiShopTgasBean {
    public List<String> sellerTagNames;
    public List<SellerTagInfo> sellerTags;
}
