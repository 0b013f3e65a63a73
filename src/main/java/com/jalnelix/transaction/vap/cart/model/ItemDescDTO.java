/*
 * One extra information row for a cart item: a type code, logo, title, description, warning and
 * two long time values.
 */
package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

public class ItemDescDTO implements Serializable {
    //商品信息类型
    public Integer specialType;
    public String  logo;    //logo
    public String  title;   //标题
    public String  desc;     //描述
    public String  warnMsg;  //警告信息
    public long    futureTime;
    public long leftTime; //剩余时间
}
