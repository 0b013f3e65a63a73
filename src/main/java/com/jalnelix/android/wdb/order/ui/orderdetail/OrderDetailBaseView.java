/*
 * Defines the abstract order detail view, a FrameLayout whose subclasses hold the status area and
 * recipient information. Callers depend on this contract: they push in the order info, the
 * advertising response, a retry listener for the loading layout, and a map of item badge data
 * together with the order it belongs to.
 */
package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorResp;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.order.model.response.ItemBadgeQueryResponse;
import com.jalnelix.android.wdb.order.model.response.detail.OrderDetailInfo;

import java.util.Map;

/**
 * Package: com.jalnelix.android.wdb.order.ui.orderdetail
 * Description: 包含状态栏、收件人信息等的抽象view
 */
public abstract class OrderDetailBaseView extends FrameLayout {
    public OrderDetailBaseView(Context context) {
        super(context);
    }

    public abstract void setData(OrderDetailInfo data);

    public abstract void setADData(TransformerBehaviorResp data);

    public abstract void setOnRetryListener(WDLoadingLayout.OnRetryListener onRetryListener);

    /**
     * The map values are the same ItemBadgeQueryChild type that
     * CommodityDetailView.setWaterMarkData takes, and the order info is passed along with them.
     */
    public abstract void setItemBadgeData(Map<String, ItemBadgeQueryResponse.ItemBadgeQueryChild> data, OrderDetailInfo orderInfo);
}
