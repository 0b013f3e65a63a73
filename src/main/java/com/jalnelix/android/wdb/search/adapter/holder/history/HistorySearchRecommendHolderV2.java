/*
 * Shows recommended topics and shops under two tabs, with only one list visible at a time. The
 * topics list is vertical and the shops list is a two-column grid with a 21dp gap between columns.
 * Both adapters read the shared recommendModel, which bindRecommend replaces before notifying them
 * and then reporting exposure events for the topics and shops shown. Tab taps switch selection and
 * visibility and report a click, but the constructor turns trackingEnabled off while it selects
 * the topic tab, so the initial selection is not reported. Every tracking call sits in its own try
 * block that swallows any Throwable, so tracking failures never reach the layout code.
 */
package com.jalnelix.android.wdb.search.adapter.holder.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.ScreenUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.history.recommend.HistoryRecommendShopHolderV2;
import com.jalnelix.android.wdb.search.adapter.holder.history.recommend.HistoryRecommendTopicHolderV2;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.jalnelix.android.wdb.search.model.response.process.TopicShopRecommendModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

public class HistorySearchRecommendHolderV2 extends BaseViewHolder {

    TopicShopRecommendModel recommendModel;
    RecyclerView topicRecycler;
    RecyclerView shopRecycler;
    HistoryGradientTextView topicTab;
    HistoryGradientTextView shopTab;

    ShopAdapter shopAdapter;
    TopicAdapter topicAdapter;

    /**
     * Gates click reporting in the tab listener; only the constructor's initial selection runs
     * with it off.
     */
    private boolean trackingEnabled;

    public HistorySearchRecommendHolderV2(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_history_recommend_v2, parent, false));

        topicRecycler = itemView.findViewById(R.id.search_recommend_topic);
        topicRecycler.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        topicAdapter = new TopicAdapter();
        topicRecycler.setAdapter(topicAdapter);

        shopRecycler = itemView.findViewById(R.id.search_recommend_shop);
        GridLayoutManager shopLayoutManager = new GridLayoutManager(parent.getContext(), 2, GridLayoutManager.VERTICAL, false);
        shopRecycler.setLayoutManager(shopLayoutManager);
        // Two columns here match the grid's span count; the decoration puts the gap only to the
        // right of the left column.
        shopRecycler.addItemDecoration(new HistoryGridItemDecoration(2, (int) ScreenUtils.dpToPx(itemView.getContext(), 21)));
        shopAdapter = new ShopAdapter();
        shopRecycler.setAdapter(shopAdapter);

        topicTab = itemView.findViewById(R.id.tvRecommendTopic);
        // tabClickListener is a field initializer, which runs before this constructor body, so it
        // is already set when assigned here.
        topicTab.setOnClickListener(tabClickListener);

        shopTab = itemView.findViewById(R.id.tvRecommendShop);
        shopTab.setOnClickListener(tabClickListener);

        // select the topic tab initially without reporting a click
        trackingEnabled = false;
        // callOnClick runs the same listener as a user tap, giving the same selection and
        // visibility state as a real click on the topic tab.
        topicTab.callOnClick();
        trackingEnabled = true;

        try {
            // Reported once per holder construction, not per bind, with an empty parameter map.
            WDUT.trackExposure(new HashMap(1), WDUT.getCurrentPage(), "hotAndShop");
        } catch (Throwable ignore) {

        }

    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tabs are told apart by identity; a view that is neither tab changes nothing.
            if (v == topicTab) {
                topicTab.setSelected(true);
                shopTab.setSelected(false);

                topicRecycler.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the hidden list's layout space, so the item's height does not
                // jump when switching tabs.
                shopRecycler.setVisibility(View.INVISIBLE);
                if (trackingEnabled) {
                    try {
                        HashMap params = new HashMap(2);
                        // Type "1" marks the topic tab and "2" the shop tab in the shared
                        // "hotAndShop" click event.
                        params.put("type", "1");
                        WDUT.trackClickEvent("hotAndShop", params);

                    } catch (Throwable ignore) {

                    }
                }
            } else if (v == shopTab) {
                topicTab.setSelected(false);
                shopTab.setSelected(true);

                topicRecycler.setVisibility(View.INVISIBLE);
                shopRecycler.setVisibility(View.VISIBLE);
                if (trackingEnabled) {
                    try{
                        HashMap params = new HashMap(2);
                        params.put("type", "2");
                        WDUT.trackClickEvent("hotAndShop", params);
                    }catch (Throwable ignore){

                    }
                }
            }
        }
    };

    /**
     * Adapters are notified before any tracking, so a tracking failure cannot keep new data off
     * screen; the topic and shop exposures each have their own try so one failing does not skip
     * the other.
     */
    public void bindRecommend(TopicShopRecommendModel e) {
        recommendModel = e;
        shopAdapter.notifyDataSetChanged();
        topicAdapter.notifyDataSetChanged();

        try {
            if (e != null && e.topicRecommend != null) {
                HashMap<String, String> map = new HashMap<>(1);
                List<TopicListModel.TopicItemBeanNew> topicList = e.topicRecommend.topicList;
                if (topicList != null) {

                    StringBuilder feedId = new StringBuilder();
                    // Only the first three topics are joined: tag ids 11, 12, 13 and 14 give
                    // "11_12_13", one topic gives "11" with no separator, and an empty list gives
                    // an empty string.
                    for (int i = 0, count = Math.min(topicList.size(), 3); i < count; i++) {
                        feedId.append(topicList.get(i).tagId);
                        if (i != (count - 1)) feedId.append("_");
                    }
                    map.put("feedId", feedId.toString());
                }
                // Sent even when topicList is null, in which case the map has no feedId.
                WDUT.trackExposure(map, WDUT.getCurrentPage(), "recHot");
            }
        } catch (Throwable ignore) {

        }

        try {
            if (e != null && e.shopRecommend != null) {
                HashMap<String, String> map = new HashMap<>(1);
                List<TopicListModel.ShopListBean> shopList = e.shopRecommend.shopList;
                if (shopList != null) {
                    // Unlike topics, every shop is included, and ids and names are joined in
                    // parallel: shops (5, "A") and (7, "B") give "5_7" and "A_B".
                    StringBuilder shopId = new StringBuilder();
                    StringBuilder shopName = new StringBuilder();
                    for (int i = 0; i < shopList.size(); i++) {
                        TopicListModel.ShopListBean bean = shopList.get(i);
                        shopId.append(bean.shopId);
                        shopName.append(bean.shopName);
                        if (i != shopList.size() - 1) {
                            shopId.append("_");
                            shopName.append("_");
                        }
                    }
                    map.put("shopId", shopId.toString());
                    map.put("shopName", shopName.toString());
                }

                // Sent whenever shopRecommend is present, with an empty map when shopList is null.
                WDUT.trackExposure(map, WDUT.getCurrentPage(), "specialShop");
            }
        } catch (Throwable ignore) {

        }

    }

    private class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createShopHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindShopHolder((HistoryRecommendShopHolderV2) holder, position);
        }

        @Override
        public int getItemCount() {
            // The shop grid's count comes straight from the shared model, which must already be
            // set with a non-null shop list.
            return recommendModel.shopRecommend.shopList.size();
        }

        public HistoryRecommendShopHolderV2 createShopHolder(@NonNull ViewGroup parent, int index) {
            return new HistoryRecommendShopHolderV2(parent, LayoutInflater.from(parent.getContext()));
        }

        public void bindShopHolder(@NonNull HistoryRecommendShopHolderV2 shopHolder, int index) {
            // V2 shop rows also receive their index, unlike the shop rows in the first recommend
            // holder.
            shopHolder.bindShop(recommendModel.shopRecommend.shopList.get(index), index);

        }
    }

    private class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createTopicHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindTopicHolder((HistoryRecommendTopicHolderV2) holder, position);
        }

        @Override
        public int getItemCount() {
            // The topic count likewise reads the shared model, so it must be bound before the
            // topic list lays out.
            return recommendModel.topicRecommend.topicList.size();
        }

        public HistoryRecommendTopicHolderV2 createTopicHolder(@NonNull ViewGroup parent, int index) {
            return new HistoryRecommendTopicHolderV2(parent, LayoutInflater.from(parent.getContext()));
        }

        public void bindTopicHolder(@NonNull HistoryRecommendTopicHolderV2 topicHolder, int index) {
            topicHolder.bindTopic(recommendModel.topicRecommend.topicList.get(index), index);

        }
    }


}
