package com.fenvolin.payment.soter;

import com.fenvolin.payment.api.IPayAPI;

/**
 * Base of the Soter network steps that the cashier runs against its own gateway: the gateway API
 * and the buyer they are made for.
 */
public abstract class ItemSpacingDecoration {

    protected final IPayAPI destroyed;
    protected final String merchantId;
    protected final String bizType;

    public ItemSpacingDecoration(IPayAPI api, String merchantId, String bizType) {
        this.destroyed = api;
        this.merchantId = merchantId;
        this.bizType = bizType;
    }

    public abstract void execute();
}
