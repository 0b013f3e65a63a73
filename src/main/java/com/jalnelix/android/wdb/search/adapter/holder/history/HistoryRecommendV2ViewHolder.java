/*
 * Shows recommended topics and shops as two tabs: a vertical topic list and a two-column shop
 * grid, with only the selected tab's list visible. The constructor selects the topic tab with
 * click tracking off and sends one exposure event. bind then stores the model, redraws both lists
 * and sends exposure events for the topics and shops shown. Both adapters read recommendModel,
 * which only bind assigns.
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
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.jalnelix.android.wdb.search.model.response.process.TopicShopRecommendModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.recommend.ShopItemV2ViewHolder;
import melrelor.recommend.TopicItemV2ViewHolder;

public class HistoryRecommendV2ViewHolder extends BaseViewHolder{

    RecyclerView shopRecyclerView, topicRecyclerView;
    TopicAdapter topicAdapter;
    ShopAdapter shopAdapter;
    /**
     * Both adapters read this without null checks, so it and its topicList and shopList must be
     * non-null whenever the lists ask for items.
     */
    TopicShopRecommendModel recommendModel;
    HistoryGradientTextView topicTab, shopTab;
    /**
     * Off only during the constructor's default tab selection, so that selection logs no tab
     * click.
     */
    private boolean trackingEnabled;

    public HistoryRecommendV2ViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_history_recommend_v2, parent, false));
        topicRecyclerView = itemView.findViewById(R.id.search_recommend_topic);
        topicRecyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        topicRecyclerView.setAdapter(topicAdapter = new TopicAdapter());

        shopRecyclerView = itemView.findViewById(R.id.search_recommend_shop);
        GridLayoutManager layoutManager = new GridLayoutManager(parent.getContext(), 2, GridLayoutManager.VERTICAL, false);
        shopRecyclerView.setLayoutManager(layoutManager);
        // Uses the same two spans as the layout manager, so the left column gets a 21dp gap before
        // the right one.
        shopRecyclerView.addItemDecoration(new GridSpacingDecoration(2, (int) ScreenUtils.dpToPx(itemView.getContext(), 21)));
        shopRecyclerView.setAdapter(shopAdapter = new ShopAdapter());

        topicTab = (HistoryGradientTextView) itemView.findViewById(R.id.tvRecommendTopic);
        topicTab.setOnClickListener(tabClickListener);
        shopTab = (HistoryGradientTextView) itemView.findViewById(R.id.tvRecommendShop);
        shopTab.setOnClickListener(tabClickListener);
        trackingEnabled = false;
        // callOnClick runs tabClickListener directly with topicTab as the view, which makes topics
        // the starting tab.
        topicTab.callOnClick();
        trackingEnabled = true;

        // 这里提前做一次曝光
        try{
            // Sent once per holder, with an empty argument map. Any tracking failure is swallowed
            // so it cannot break construction.
            HashMap<String, String> feedArgs = new HashMap<>(1);
            WDUT.trackExposure(feedArgs, WDUT.getCurrentPage(), "hotAndShop");
        }catch (Throwable e){

        }
    }

    /**
     * Both tabs share this listener and are told apart by identity. setSelected drives the
     * gradient text of each tab. INVISIBLE keeps the hidden list's space in the layout. A click
     * logs type "1" for the topic tab and "2" for the shop tab.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == topicTab) {
                topicTab.setSelected(true);
                shopTab.setSelected(false);
                topicRecyclerView.setVisibility(View.VISIBLE);
                shopRecyclerView.setVisibility(View.INVISIBLE);
                if(trackingEnabled) {
                    try {
                        Map<String, Object> args = new HashMap<>(2);
                        args.put("type", "1");
                        WDUT.trackClickEvent("hotAndShop", args);
                    } catch (Throwable e) {

                    }
                }
            } else if(v == shopTab) {
                topicTab.setSelected(false);
                shopTab.setSelected(true);
                topicRecyclerView.setVisibility(View.INVISIBLE);
                shopRecyclerView.setVisibility(View.VISIBLE);
                if(trackingEnabled) {
                    try {
                        Map<String, Object> args = new HashMap<>(2);
                        args.put("type", "2");
                        WDUT.trackClickEvent("hotAndShop", args);
                    } catch (Throwable e) {

                    }
                }
            }
        }
    };

    public void bind(TopicShopRecommendModel model) {
        this.recommendModel = model;
        // Both adapters are redrawn on every bind, whichever tab is visible.
        shopAdapter.notifyDataSetChanged();
        topicAdapter.notifyDataSetChanged();
        try{
            // A null model sends no events. A model with a topic section but a null topicList
            // still sends recHot, with an empty map.
            if(model != null && model.topicRecommend != null){
                HashMap<String, String> feedArgs = new HashMap<>(1);
                List<TopicListModel.TopicItemBeanNew> feedList = model.topicRecommend.topicList;
                if(feedList != null){
                    StringBuilder builder = new StringBuilder();
                    // At most the first three topics are listed. tagIds 11, 12, 13 and 14 give
                    // feedId "11_12_13"; a single topic gives "11" with no separator.
                    int size = Math.min(feedList.size(), 3);
                    for(int i = 0; i < size; i ++){
                        builder.append(feedList.get(i).tagId);
                        if(i != size - 1){
                            builder.append("_");
                        }
                    }
                    feedArgs.put("feedId", builder.toString());
                }
                WDUT.trackExposure(feedArgs, WDUT.getCurrentPage(), "recHot");
            }
        }catch (Throwable e){

        }
        try{
            // Unlike the topic event, every shop is listed. Shops 5 "A" and 7 "B" give shopId
            // "5_7" and shopName "A_B".
            if(model != null && model.shopRecommend != null){
                HashMap<String, String> feedArgs = new HashMap<>(1);
                List<TopicListModel.ShopListBean> feedList = model.shopRecommend.shopList;
                if(feedList != null){
                    StringBuilder idBuilder = new StringBuilder();
                    StringBuilder nameBuilder = new StringBuilder();
                    for(int i = 0; i < feedList.size(); i ++){
                        TopicListModel.ShopListBean bean = feedList.get(i);
                        idBuilder.append(bean.shopId);
                        nameBuilder.append(bean.shopName);
                        if(i != feedList.size() - 1){
                            idBuilder.append("_");
                            nameBuilder.append("_");
                        }
                    }
                    feedArgs.put("shopId", idBuilder.toString());
                    feedArgs.put("shopName", nameBuilder.toString());
                }
                WDUT.trackExposure(feedArgs, WDUT.getCurrentPage(), "specialShop");
            }
        }catch (Throwable e){

        }
    }

    /**
     * Vertical topic list backed by recommendModel.topicRecommend.topicList. Each row gets its
     * item and its position.
     */
    private class TopicAdapter extends RecyclerView.Adapter{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            return createTopicHolder(viewGroup, type);
        }

        public TopicItemV2ViewHolder createTopicHolder(@NonNull ViewGroup viewGroup, int type){
            return new TopicItemV2ViewHolder(viewGroup, LayoutInflater.from(viewGroup.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindTopicHolder((TopicItemV2ViewHolder) viewHolder, i);
        }

        public void bindTopicHolder(@NonNull TopicItemV2ViewHolder viewHolder, final int i){
            viewHolder.bind(recommendModel.topicRecommend.topicList.get(i), i);
        }

        @Override
        public int getItemCount() {
            return recommendModel.topicRecommend.topicList.size();
        }
    }

    /**
     * Shop grid backed by recommendModel.shopRecommend.shopList. Each cell gets its shop and its
     * position.
     */
    private class ShopAdapter extends RecyclerView.Adapter{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            return createShopHolder(viewGroup, type);
        }

        public ShopItemV2ViewHolder createShopHolder(@NonNull ViewGroup viewGroup, int type){
            return new ShopItemV2ViewHolder(viewGroup, LayoutInflater.from(viewGroup.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindShopHolder((ShopItemV2ViewHolder) viewHolder, i);
        }

        public void bindShopHolder(@NonNull ShopItemV2ViewHolder viewHolder, final int i){
            viewHolder.bind(recommendModel.shopRecommend.shopList.get(i), i);
        }

        @Override
        public int getItemCount() {
            return recommendModel.shopRecommend.shopList.size();
        }
    }
}
