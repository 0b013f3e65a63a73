package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * Places matching an address text.
 */
public class LocationResp implements Serializable {
    public List<LocationTip> tips;
}
