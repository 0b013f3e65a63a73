package com.jalnelix.transaction.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the invoice the buyer filled in on the order page, so that the invoice web page and the
 * order page share it.
 */
public class InvoiceInfoStore {

    private static final InvoiceInfoStore INSTANCE = new InvoiceInfoStore();

    private Map<String, String> invoiceInfo;

    public static InvoiceInfoStore getInstance() {
        return INSTANCE;
    }

    public synchronized void saveInvoiceInfo(Map<String, String> info) {
        invoiceInfo = info == null ? null : new HashMap<>(info);
    }

    public synchronized Map<String, String> getInvoiceInfo() {
        return invoiceInfo == null ? null : new HashMap<>(invoiceInfo);
    }
}
