package com.jalnelix.android.wdb.backuser.bean;

import java.io.Serializable;

/**
 * Ignores a familiar shop's invitation to write a saying.
 */
public class BackUserIgnoreFamiliarRequest implements Serializable {
    public String shopId;
}
