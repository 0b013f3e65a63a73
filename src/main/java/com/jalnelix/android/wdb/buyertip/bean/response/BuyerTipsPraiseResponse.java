package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * result tells whether the praise call succeeded.
 */
public class BuyerTipsPraiseResponse implements Serializable {
    public boolean result;
}
