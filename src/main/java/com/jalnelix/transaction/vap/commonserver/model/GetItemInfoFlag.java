/*
 * Serializable holder of three boolean item flags, each false unless the payload sets it.
 */
package com.jalnelix.transaction.vap.commonserver.model;

import java.io.Serializable;

public class GetItemInfoFlag implements Serializable{
    public boolean isCrowdfunded;
    //是否仅仅面向微点的商品
    public boolean isAppOnlyForWdPoint;
    public boolean isSupportWdInstalment;  //是否支持微店分期
}
