package com.jalnelix.transaction.util;

/**
 * A price value with its unit ("元", "积分"); the full value is the two together.
 */
public class Price {
    private final String value;
    private final String unit;

    public Price(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getFullValue() {
        return (value == null ? "" : value) + (unit == null ? "" : unit);
    }
}
