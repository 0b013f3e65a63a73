package com.fenvolin.qualator.buyer.model.trading;

/**
 * Prices arrive as strings such as "15.00" and must be parsed before arithmetic; discount, stock
 * and soldout are numeric.
 */
public class TradingAreaHotProductBean {
    /**
     * productId : 100003968
     * name : 韩版休闲裤
     * price : 15.00
     * originalPrice : 99.00
     * discount : 1.5
     * stock : 20
     * soldout : 5
     */

    //商品编号
    public String productId;
    //商品名称
    public String name;
    public String placeName;
    //商品现价格
    public String price;
    //商品原来的价格
    public String originalPrice;
    //商品折扣
    public double discount;
    //商品图片地址
    public String pic;
    //商品库存
    public int stock;
    //商品销量
    public int soldout;
    public boolean isStockReturn;

}
