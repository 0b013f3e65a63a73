package com.fenvolin.qualator.buyer.presenter.shop.lifeservice;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.ShopTemplateType;
import com.fenvolin.qualator.buyer.model.TemplateType;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.presenter.shop.CartPresenter;
import com.fenvolin.qualator.buyer.request.OrderSubmitter;
import com.fenvolin.qualator.buyer.request.PayInfo;
import com.fenvolin.qualator.buyer.request.RequestHandler;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.wdb.business.common.util.ToastUtil;
import com.jalnelix.android.wdb.webview.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Orders the goods of a life-service shop's cart (its template type with them) through the built
 * orders' dj_createOrder.do; the answer's pay page opens and the cart empties.
 */
public class CategoryPresenter extends BasePresenter<CartCallback> {

    private final OrderHandler handler = new OrderHandler();
    private ShopTemplateType templateType;
    private CartPresenter cartPresenter;
    private boolean submitting;
    private int submitSeq;

    public CategoryPresenter() {
        handler.bindTarget(this);
    }

    public void setTemplateType(ShopTemplateType templateType) {
        this.templateType = templateType;
    }

    public void setCartPresenter(CartPresenter cartPresenter) {
        this.cartPresenter = cartPresenter;
    }

    /** False when there is nothing to order. */
    public boolean submitOrder() {
        CartCallback view = getView();
        if (view == null || cartPresenter == null || cartPresenter.getLines().isEmpty()) {
            return false;
        }
        JSONArray items = new JSONArray();
        try {
            for (CartPresenter.CartLine line : cartPresenter.getLines()) {
                items.put(new JSONObject().put("id", line.commodity.id).put("count", line.count));
            }
        } catch (JSONException e) {
            return false;
        }
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", view.getShopId());
        params.put("template_type", TemplateType.nameOf(templateType));
        params.put("items", items.toString());
        submitting = true;
        submitSeq++;
        new OrderSubmitter(AppUtil.getAppContext(), params, handler.obtainMessage(submitSeq)).execute();
        return true;
    }

    /** The buyer gave up waiting: the order's answer is no longer shown. */
    public void cancelSubmit() {
        submitting = false;
    }

    @Override
    public void onDestroy() {
        handler.unbindTarget();
        super.onDestroy();
    }

    void onOrdered(PayInfo payInfo) {
        if (!submitting || getView() == null) {
            return;
        }
        submitting = false;
        getView().dismissLoading(false);
        cartPresenter.clear();
        if (payInfo != null && !TextUtils.isEmpty(payInfo.getPayUrl())) {
            Intent intent = new Intent(AppUtil.getAppContext(), WebViewActivity.class);
            intent.putExtra("url", payInfo.getPayUrl());
            intent.putExtra("isGetRequesst", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtil.getAppContext().startActivity(intent);
        }
    }

    void onOrderFailed() {
        if (!submitting || getView() == null) {
            return;
        }
        submitting = false;
        getView().dismissLoading(false);
        ToastUtil.show(R.string.msg_error_submit_order, Toast.LENGTH_SHORT);
    }

    private static class OrderHandler extends RequestHandler<CategoryPresenter> {
        OrderHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        protected void onSuccess(int what, Object result) {
            super.onSuccess(what, result);
            if (getTarget() != null && what == getTarget().submitSeq) {
                getTarget().onOrdered((PayInfo) result);
            }
        }

        @Override
        protected void onFail(int what, NetError error) {
            super.onFail(what, error);
            if (getTarget() != null && what == getTarget().submitSeq) {
                getTarget().onOrderFailed();
            }
        }
    }
}
