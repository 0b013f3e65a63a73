package com.jalnelix.android.wdb.buyertip.bean.request;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * Praise or cancel the praise of one buyer tip.
 */
public class BuyerTipsPraiseRequest implements Serializable {
    public long id;
}
