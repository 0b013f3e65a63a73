package com.fenvolin.qualator.buyer.login.model;

import java.io.Serializable;

/**
 * 判断商家是否开店的接口
 */
public class ShopExistResponse implements Serializable {

    /**
     * 1表示是商家 0表示不是商家
     */
    public int is_shop;
}
