package com.fenvolin.qualator.buyer.activity.search;

import android.app.Activity;

import com.fenvolin.qualator.buyer.model.productsearch.RespSearchItemResult;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vap.android.Status;

/**
 * Answer of a goods search of {@link ShopStreetActivity}, with its method (1 refresh, 2 more).
 */
final class SearchItemsCallback extends ThorCallback<RespSearchItemResult> {
    private final ShopStreetActivity page;
    private final Activity owner;
    private final int method;

    SearchItemsCallback(ShopStreetActivity page, Activity owner, int method) {
        this.page = page;
        this.owner = owner;
        this.method = method;
    }

    @Override
    public void onSuccess(ThorStatus status, RespSearchItemResult result) {
        if (!owner.isFinishing()) {
            page.showSearchItems(result != null ? result.getViewDatas() : null, method);
        }
    }

    @Override
    public void onFailure(ThorException e) {
        if (!owner.isFinishing()) {
            page.handleSearchError(new Status(e.getCode(), e.getMessage(), e.getDescription()), method);
        }
    }
}
