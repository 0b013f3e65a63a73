/*
 * Lets a shop-detail model report the template type string it uses.
 */
package com.fenvolin.qualator.buyer.model.shop;

public interface IWeiShopDetailProtocol {
    //获取拉去自定义模板的字符串
    public String getWeiShopTemplateType();
}
