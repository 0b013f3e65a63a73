package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;

/**
 * Answer to a group join: the group's link.
 */
public class ApplyJoin implements Serializable {
    public String url;
}
