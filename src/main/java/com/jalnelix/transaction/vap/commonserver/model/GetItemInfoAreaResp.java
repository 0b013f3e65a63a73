package com.jalnelix.transaction.vap.commonserver.model;

import java.io.Serializable;

/**
 * An item's facts as the ares service answers them.
 */
public class GetItemInfoAreaResp implements Serializable {
    public String itemId;
    public String itemName;
}
