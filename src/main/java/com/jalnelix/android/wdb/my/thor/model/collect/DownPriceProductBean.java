package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;
import java.util.List;

/** The collected products whose price dropped. */
public class DownPriceProductBean implements Serializable {
    public List<DownPriceProductInfo> item;
}
