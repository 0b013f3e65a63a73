package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * The state of the privacy phone line offered for complaints.
 */
public class OrderComplaintInfo implements Serializable {
    public String proxyPhoneStatusMsg;
    public String proxyPhoneStatusUrl;
}
