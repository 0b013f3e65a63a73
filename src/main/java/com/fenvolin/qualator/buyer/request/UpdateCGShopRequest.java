/*
 * Serializable request marked with the Export annotation, carrying a shop id, a note and a type
 * string.
 */
package com.fenvolin.qualator.buyer.request;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;

/**
 * 修改店铺备注和状态
 */
@Export
public class UpdateCGShopRequest implements Serializable{
    public String shopId;
    public String shopNote;
    public String type;
}
