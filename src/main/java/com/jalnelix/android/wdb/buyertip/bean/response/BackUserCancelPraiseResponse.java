package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/**
 * result tells whether the praise was cancelled.
 */
public class BackUserCancelPraiseResponse implements Serializable {
    public boolean result;
}
