/*
 * Plain public flags describing a user's grouping: investment user, new device and two bucket
 * assignments. It also holds a jump address. The flags default to false and the address to null.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class UserGroupConfig implements Serializable {

    public boolean investmentUser;

    /**
     * 是否是新设备
     */
    public boolean newDevice;



    public String jumpUrl;

    /**
     * 投资对照组
     */
    public boolean investBucket;

    /**
     * 性别分流
     */
    public boolean genderBucket;
}
