package com.jalnelix.android.wdb.buyertip.bean.request;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * Praise or cancel the praise of one returning-customer saying.
 */
public class BackUserPraiseRequest implements Serializable {
    public long sayingId;
}
