package com.jalnelix.android.wdb.buyertip.bean.request;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * Read one buyer tip.
 */
public class BuyerTipsRequest implements Serializable {
    public long id;
    public String adsk;
}
