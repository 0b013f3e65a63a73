package com.fenvolin.qualator.buyer.presenter;

import android.os.Looper;
import android.os.Message;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.adapter.ShopListAdapter;
import com.fenvolin.qualator.buyer.model.address.PoiAddress;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.request.RequestHandler;
import com.fenvolin.qualator.buyer.shoplist.ShopListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A service shop list near a place, page by page: each answer's shops go into the adapter, the
 * first page replacing what was there; the page hears of loading, content, emptiness and failure.
 */
public abstract class ShopListPresenter<V extends ShopListView> extends com.fenvolin.qualator.buyer.shoplist.ShopListPresenter<V> {
    private static final String PAGE_SIZE = "20";

    private final ShopListAdapter adapter = new ShopListAdapter();
    private final ListHandler handler = new ListHandler();
    protected PoiAddress location;
    private boolean loading;

    protected ShopListPresenter() {
        handler.bindTarget(this);
    }

    public ShopListAdapter getAdapter() {
        return adapter;
    }

    public void updateLocation(PoiAddress location) {
        this.location = location;
    }

    public void setLocation(PoiAddress location) {
        updateLocation(location);
    }

    public boolean hasData() {
        return adapter.getCount() > 0;
    }

    /** Starts again from the first page. */
    public void clearData() {
        adapter.clearData();
        adapter.resetPage();
    }

    /** Loads the adapter's next page; nothing while a load runs. */
    public void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(adapter.getPage()));
        params.put("limit", PAGE_SIZE);
        if (location != null) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }
        addParams(params);
        if (adapter.getPage() == 1 && getView() != null) {
            getView().onStartLoading();
        }
        createRequest(params, handler.obtainMessage(1)).execute();
    }

    @Override
    public void onDestroy() {
        handler.unbindTarget();
        super.onDestroy();
    }

    /** The request of a page with the given parameters (page, limit, lat, lng and addParams'). */
    protected abstract AbsBusinessRequest createRequest(Map<String, String> params, Message message);

    protected void addParams(Map<String, String> params) {
    }

    /** A page's answer: its shops and whether a next page follows. */
    protected void onShops(List shops, boolean hasMore) {
        V view = getView();
        if (adapter.getPage() == 1) {
            adapter.setData(shops);
        } else {
            adapter.appendData(shops);
        }
        adapter.increasePage();
        if (view == null) {
            return;
        }
        if (hasData()) {
            view.onLoadSuccess();
        } else {
            view.onLoadEmpty();
        }
        if (hasMore) {
            view.getListView().onLoadComplete();
        } else {
            view.getListView().onNoMoreData();
        }
    }

    /** Hands the answer's parts to the page, then its shops to onShops. */
    protected abstract void onResult(Object result);

    private void onFail(NetError error) {
        V view = getView();
        if (view != null) {
            if (hasData()) {
                view.getListView().onLoadFailed();
            } else {
                view.onLoadFailure();
            }
        }
    }

    private static class ListHandler extends RequestHandler<ShopListPresenter> {
        ListHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        protected void onSuccess(int what, Object result) {
            super.onSuccess(what, result);
            if (getTarget() != null) {
                getTarget().loading = false;
                getTarget().onResult(result);
            }
        }

        @Override
        protected void onFail(int what, NetError error) {
            super.onFail(what, error);
            if (getTarget() != null) {
                getTarget().loading = false;
                getTarget().onFail(error);
            }
        }
    }
}
