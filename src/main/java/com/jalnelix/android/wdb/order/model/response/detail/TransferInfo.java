/*
 * Serializable data for the resale notice: logo, title, time text and a contact link.
 */
package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;

/**
 * @Description: 转卖提醒
 */
public class TransferInfo implements Serializable {
    public String logo;
    public String title;
    public String timeDesc;
    public String contactUrl;
}
