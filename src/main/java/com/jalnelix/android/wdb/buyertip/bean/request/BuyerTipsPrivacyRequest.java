package com.jalnelix.android.wdb.buyertip.bean.request;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * Switch the privacy of one buyer tip.
 */
public class BuyerTipsPrivacyRequest implements Serializable {
    public long id;
}
