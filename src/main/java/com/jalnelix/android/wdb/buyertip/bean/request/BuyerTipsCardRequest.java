package com.jalnelix.android.wdb.buyertip.bean.request;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * Detail card of one buyer tip.
 */
public class BuyerTipsCardRequest implements Serializable {
    public String id;
}
