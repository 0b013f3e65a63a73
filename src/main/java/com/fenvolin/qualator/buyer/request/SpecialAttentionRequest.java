/*
 * Serializable request marked with the framework's Export annotation. Its only field is a shop id.
 */
package com.fenvolin.qualator.buyer.request;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;

@Export
public class SpecialAttentionRequest implements Serializable{
    /**
     * 店铺ID
     */
    public String shopId;


}
