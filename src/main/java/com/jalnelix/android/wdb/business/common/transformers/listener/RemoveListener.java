package com.jalnelix.android.wdb.business.common.transformers.listener;

/** Asked to take an ad space's view out of its list when the space has nothing to show. */
public interface RemoveListener {
    void remove();
}
