package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request of the regions under a region (0 for the provinces).
 */
public class AddressRegionReqProxyDTO implements Serializable {
    public long parentId;
}
