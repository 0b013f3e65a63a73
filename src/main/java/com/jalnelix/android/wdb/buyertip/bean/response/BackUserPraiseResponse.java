package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/**
 * result tells whether the praise succeeded.
 */
public class BackUserPraiseResponse implements Serializable {
    public boolean result;
}
