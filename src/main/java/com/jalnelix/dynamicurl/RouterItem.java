package com.jalnelix.dynamicurl;

/**
 * The dynamic routing rule of this package's router: the same rule as {@link com.jalnelix.dur.RouterItem}.
 */
public class RouterItem extends com.jalnelix.dur.RouterItem {
}
