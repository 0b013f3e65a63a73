package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * The automatic refund notice: the line shown (outer) and the explanation behind it (inner).
 */
public class AutoRefund implements Serializable {
    public String outer;
    public List<String> inner;
}
