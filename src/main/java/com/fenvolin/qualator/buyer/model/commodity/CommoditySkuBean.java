/*
 * One serializable SKU option: id, title, stock, sold count, and a price held as a long rather
 * than a string.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.io.Serializable;

public class CommoditySkuBean implements Serializable {

    /**
     * 商品属性ID
     */
    public long id;
    
    /**
     * 商品属性名称
     */
    public String title;
    
    /**
     * 商品属性库存
     */
    public int stock;
    
    /**
     * 商品价格
     */
    public long price;
    
    /**
     * 当前属性的商品已售数量
     */
    public int sold;


}
