package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The paid order as the pay success page shows it: its modules (follow shop, recommended items, buy together) and where its button leads.
 */
public class PaySuccessInfo implements Serializable {
    public List<PaySuccessInfoModules> moduleList;
    public String redirectUrl;
    /** The modules by type, filled on the device from moduleList. */
    public Map<String, PaySuccessInfoModules> paySuccessMap;
    public List<PaySuccessInfoModules> getModuleList() {
        return moduleList;
    }
    public String getRedirectUrl() {
        return redirectUrl;
    }
}
