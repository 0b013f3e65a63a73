/*
 * Process-wide singleton holding a raw string value, a value derived from it through
 * UrlUtils2.getUrlPath, and an int mode that starts at 0 (STATE_0).
 */
package com.fenvolin.payment.util;

public class PaymentSession {
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;

    private static final PaymentSession INSTANCE = new PaymentSession();

    private PaymentSession() {
    }

    public static PaymentSession getInstance() {
        return INSTANCE;
    }

    private String rawValue;

    private String derivedValue;

    private int mode;

    public String getRawValue() {
        return rawValue;
    }

    public void setRawValue(String value) {
        this.rawValue = value;
        // The derived value is recomputed on every set, so the two fields always change together.
        this.derivedValue = UrlUtils2.getUrlPath(value);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getDerivedValue() {
        // Reads "" before the first set or when getUrlPath gave null.
        return derivedValue == null ? "" : derivedValue;
    }
}
