package com.fenvolin.qualator.buyer.template;

/**
 * An item that a {@link TemplateAdapter} shows in a {@link Template}.
 */
public interface TemplateItem {
}
