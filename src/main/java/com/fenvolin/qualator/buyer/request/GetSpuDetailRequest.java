/*
 * Serializable request asking for an SPU's detail by SPU id and seller id.
 */
package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

/**
 * SPU入参
 */
public class GetSpuDetailRequest implements Serializable {

    /**
     * 商品ID
     */
    public String spuId;

    public String sellerId;
}
