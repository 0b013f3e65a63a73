/*
 * Favourite-action result with a status code that defaults to success, plus success and
 * hasFavorite flags.
 */
package com.fenvolin.qualator.buyer.model;

public class CollectBaseBean {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = -1;

    public int code = STATUS_SUCCESS;

    public boolean success;
    public boolean hasFavorite;
}
