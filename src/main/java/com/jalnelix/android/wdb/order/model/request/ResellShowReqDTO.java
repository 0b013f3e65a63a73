package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;

/**
 * Asks for the resell card of the order center; the request has no parameters of its own.
 */
public class ResellShowReqDTO implements Serializable {
}
