package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;

/**
 * Answer of buyerExperience.praise and cancelPraise: whether the call took effect.
 */
public class GoodsPraiseResponse implements Serializable {
    public boolean result;
}
