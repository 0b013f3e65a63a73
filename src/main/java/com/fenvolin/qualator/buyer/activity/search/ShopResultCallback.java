package com.fenvolin.qualator.buyer.activity.search;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolin.qualator.buyer.model.search.SearchShopDetail;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.search.model.response.ShopSearchResult;
import com.jalnelix.android.wdb.search.model.response.shop.SearchShopBean;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a shop search of {@link SearchShopResultActivity}: page 1 replaces the shops, a later page
 * adds to them; a page without shops ends the list with the no-more row.
 */
final class ShopResultCallback extends ThorCallback<ShopSearchResult> {
    private final SearchShopResultActivity page;
    private final Activity owner;

    ShopResultCallback(SearchShopResultActivity page, Activity owner) {
        this.page = page;
        this.owner = owner;
    }

    @Override
    public void onSuccess(ThorStatus status, ShopSearchResult result) {
        if (owner.isFinishing()) {
            return;
        }
        List<SearchShopDetail> found = new ArrayList<>();
        if (result != null && result.viewContainer != null) {
            for (SearchShopBean bean : result.viewContainer) {
                if (bean != null && bean.shopInfo != null) {
                    SearchShopDetail detail = new SearchShopDetail();
                    detail.setShopId(bean.shopInfo.shopId);
                    detail.setShopName(bean.shopInfo.shopName);
                    detail.setSpoor(bean.shopInfo.spoor);
                    found.add(detail);
                }
            }
        }
        page.listView.onRefreshComplete();
        if (page.pageNo == 1) {
            page.adapter.clear();
            page.shopList = new ArrayList<>();
        }
        page.adapter.addData(found);
        page.shopList.addAll(found);
        if (page.adapter.getCount() == 0) {
            page.showNoResult();
            return;
        }
        page.showResult();
        if (found.isEmpty()) {
            ((ListView) page.listView.getRefreshableView()).addFooterView(page.noDataView);
            page.listView.setNoMoreData();
        } else {
            page.pageNo++;
        }
    }

    @Override
    public void onFailure(ThorException e) {
        if (owner.isFinishing()) {
            return;
        }
        page.listView.onRefreshComplete();
        Status status = new Status(e.getCode(), e.getMessage(), e.getDescription());
        if (page.pageNo == 1) {
            page.showStatus(status);
        } else {
            AppUtil.appDefaultToast(status);
        }
    }
}
