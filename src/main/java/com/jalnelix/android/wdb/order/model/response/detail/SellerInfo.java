/*
 * Seller shop details from the order-detail response: name, id, logos, phone and link.
 */
package com.jalnelix.android.wdb.order.model.response.detail;

public class SellerInfo {
    public String shopName;
    public String shopId;
    public String shopLogo;
    public String sellerPhone;
    public String shopUrl;
    public String purpleLogo;
}
