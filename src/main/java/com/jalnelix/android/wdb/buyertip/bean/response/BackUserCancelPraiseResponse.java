package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * result tells whether the praise was cancelled.
 */
public class BackUserCancelPraiseResponse implements Serializable {
    public boolean result;
}
