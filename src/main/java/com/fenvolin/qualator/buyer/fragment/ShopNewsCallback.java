package com.fenvolin.qualator.buyer.fragment;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.model.ShopDiscountAndUpdateNewsResponse;
import com.fenvolin.qualator.buyer.model.ShopItemNewsResponse;
import com.fenvolin.qualator.buyer.model.ShopNewsFeed;
import com.fenvolin.qualator.buyer.model.ShopNoteNewsResponse;
import com.fenvolin.qualator.buyer.provider.ShopNewsProvider;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of shop news for {@link MineInfoListFragment}: its rows are read as the news they are (a note,
 * a discount or update, or new goods) and added to the list; an empty first page shows the page's
 * empty look, a failure its error.
 */
class ShopNewsCallback extends ThorCallback<JSONObject> {
    private final MineInfoListFragment owner;
    private final Fragment fragment;

    ShopNewsCallback(MineInfoListFragment owner, Fragment fragment) {
        this.owner = owner;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ThorStatus status, JSONObject result) {
        if (fragment.getActivity() == null || owner.recyclerView == null) {
            return;
        }
        owner.recyclerView.onRefreshComplete();
        List<ShopNewsFeed> rows = rows(result);
        if (owner.page == 1) {
            new ShopNewsProvider().putFirstPage(rows);
            if (rows.isEmpty()) {
                owner.showNoFeed();
                return;
            }
        }
        owner.adapter.addData(rows);
        owner.showList();
        owner.page++;
    }

    @Override
    public void onFailure(ThorException e) {
        if (fragment.getActivity() == null || owner.recyclerView == null) {
            return;
        }
        owner.recyclerView.onRefreshComplete();
        owner.hideLoading();
        owner.showError(new Status(e.getCode(), e.getMessage(), e.getDescription()));
    }

    static List<ShopNewsFeed> rows(JSONObject result) {
        List<ShopNewsFeed> rows = new ArrayList<>();
        JSONArray datas = result == null ? null : result.getJSONArray("feedDatas");
        if (datas == null) {
            return rows;
        }
        for (int i = 0; i < datas.size(); i++) {
            JSONObject data = datas.getJSONObject(i);
            JSONObject feed = data.getJSONObject("feed");
            Class<? extends ShopNewsFeed> kind = ShopItemNewsResponse.FeedData.class;
            if (feed != null && feed.containsKey("noteTitle")) {
                kind = ShopNoteNewsResponse.FeedData.class;
            } else if (feed != null && (feed.containsKey("discountCount") || feed.containsKey("newItemCount"))) {
                kind = ShopDiscountAndUpdateNewsResponse.FeedData.class;
            }
            rows.add(data.toJavaObject(kind));
        }
        return rows;
    }
}
