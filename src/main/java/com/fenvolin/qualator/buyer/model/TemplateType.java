package com.fenvolin.qualator.buyer.model;

/**
 * Carries a shop's template type through a Bundle as text: nameOf writes it, parse reads it back.
 */
public final class TemplateType {
    private TemplateType() {
    }

    public static String nameOf(ShopTemplateType type) {
        return type == null ? "" : type.name();
    }

    /**
     * The type named by text written with nameOf; null for empty or unknown text.
     */
    public static ShopTemplateType parse(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        for (ShopTemplateType type : ShopTemplateType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
