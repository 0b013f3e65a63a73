package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;

/**
 * The insurance bought with an order; the detail only tells whether there is one.
 */
public class OrderInsure implements Serializable {
}
