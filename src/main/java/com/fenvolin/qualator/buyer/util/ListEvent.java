package com.fenvolin.qualator.buyer.util;

/**
 * Tells a page that the rows of a list it shows changed elsewhere, so that it loads the list
 * again (BaseActivity.onListEvent).
 */
public class ListEvent {
}
