package com.fenvolin.qualator.buyer.fragment;

import com.fenvolin.qualator.buyer.model.shop.WeishopCollectShopBean;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vap.android.Status;

/**
 * The answer to a page of the buyer's collected shops: the host's request is finished, then the
 * page (or the error) goes to the shops tab.
 */
final class CollectListCallback extends ThorCallback<WeishopCollectShopBean> {
    private final WeiSyveVanFragment fragment;
    private final TitleBarFragment host;

    CollectListCallback(WeiSyveVanFragment fragment, TitleBarFragment host) {
        this.fragment = fragment;
        this.host = host;
    }

    @Override
    public void onSuccess(ThorStatus status, WeishopCollectShopBean result) {
        if (!fragment.isAdded()) {
            return;
        }
        host.finishRefresh();
        fragment.onShopsLoaded(result != null ? result : new WeishopCollectShopBean());
    }

    @Override
    public void onFailure(ThorException e) {
        if (!fragment.isAdded()) {
            return;
        }
        host.finishRefresh();
        fragment.onLoadError(new Status(e.getCode(), e.getMessage(), e.getDescription()));
    }
}
