package com.jalnelix.android.wdb.buyertip.bean.request;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * Recommended tips around the carousel item.
 */
public class BuyerTipsListRequest implements Serializable {
    public long id;
}
