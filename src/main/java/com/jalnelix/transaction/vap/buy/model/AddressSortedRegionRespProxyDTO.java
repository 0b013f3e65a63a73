package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * The regions under a region, in the order to show them.
 */
public class AddressSortedRegionRespProxyDTO implements Serializable {
    public List<AddressRegionRespProxyDTO> list;
}
