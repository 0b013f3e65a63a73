package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * A reminder shown before the order is created.
 */
public class ReminderInfo implements Serializable {
    public String tips;
}
