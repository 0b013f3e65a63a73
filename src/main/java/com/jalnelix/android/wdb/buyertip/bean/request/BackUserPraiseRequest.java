package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Praise or cancel the praise of one returning-customer saying.
 */
public class BackUserPraiseRequest implements Serializable {
    public long sayingId;
}
