package com.fenvolin.qualator.buyer.presenter.lifeservice;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.presenter.ShopListPresenter;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.request.ServiceShopListRequest;
import com.fenvolin.qualator.buyer.shoplist.ShopListView;

import java.util.Map;

/**
 * The shops of one service category near the page's place, and the category's header.
 */
public class ServiceShopPresenter extends ShopListPresenter<ShopListView> {
    private final String shopCateId;
    private final Context context;

    public ServiceShopPresenter(String shopCateId, Context context) {
        this.shopCateId = shopCateId;
        this.context = context.getApplicationContext();
    }

    @Override
    protected void addParams(Map<String, String> params) {
        params.put("shopCateId", shopCateId);
    }

    @Override
    protected AbsBusinessRequest createRequest(Map<String, String> params, Message message) {
        return new ServiceShopListRequest(context, params, message);
    }

    @Override
    protected void onResult(Object response) {
        ServiceShopListRequest.Result result = (ServiceShopListRequest.Result) response;
        if (result.header != null && getView() != null) {
            getView().showShopInfo(result.header);
        }
        onShops(result.shops, result.hasMore);
    }
}
