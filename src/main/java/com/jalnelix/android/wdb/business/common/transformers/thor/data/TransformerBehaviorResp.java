package com.jalnelix.android.wdb.business.common.transformers.thor.data;

import java.io.Serializable;
import java.util.Map;

/** Ad space contents keyed by space code. */
public class TransformerBehaviorResp implements Serializable {
    public Map<String, TransformerResp.Data1> data;
}
