package com.fenvolin.qualator.buyer.model.housework;

/**
 * A choice of a housework option as the extras list shows it.
 */
public class SelectionItem extends com.fenvolin.qualator.buyer.model.service.SelectionItem {
}
