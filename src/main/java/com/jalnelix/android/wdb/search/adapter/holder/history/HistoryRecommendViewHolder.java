/*
 * Shows recommended shops and topics as two vertical lists at once, with no tabs or tracking. bind
 * stores the model and tells both adapters to redraw. Each adapter reads its list straight from
 * recommendModel on every count and bind call, so the model and its topicList and shopList must be
 * non-null before the lists lay out.
 */
package com.jalnelix.android.wdb.search.adapter.holder.history;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.process.TopicShopRecommendModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.recommend.ShopItemViewHolder;
import melrelor.recommend.TopicItemViewHolder;

public class HistoryRecommendViewHolder extends BaseViewHolder{

    RecyclerView shopRecyclerView, topicRecyclerView;
    TopicAdapter topicAdapter;
    ShopAdapter shopAdapter;
    /**
     * Set only by bind and read by both adapters, so a new model shows only after bind's notify
     * calls.
     */
    TopicShopRecommendModel recommendModel;


    public HistoryRecommendViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_history_recommend, parent, false));
        shopRecyclerView = itemView.findViewById(R.id.search_recommend_shop);
        topicRecyclerView = itemView.findViewById(R.id.search_recommend_topic);
        shopRecyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        shopRecyclerView.setAdapter(shopAdapter = new ShopAdapter());

        topicRecyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        topicRecyclerView.setAdapter(topicAdapter = new TopicAdapter());
    }

    /**
     * Redraws both lists in full with no diffing, so every visible row is bound again.
     */
    public void bind(TopicShopRecommendModel model) {
        this.recommendModel = model;
        shopAdapter.notifyDataSetChanged();
        topicAdapter.notifyDataSetChanged();
    }

    /**
     * Topic rows get both the item from topicList and its position.
     */
    private class TopicAdapter extends RecyclerView.Adapter{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            return createTopicHolder(viewGroup, type);
        }

        public TopicItemViewHolder createTopicHolder(@NonNull ViewGroup viewGroup, int type){
            return new TopicItemViewHolder(viewGroup, LayoutInflater.from(viewGroup.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindTopicHolder((TopicItemViewHolder) viewHolder, i);
        }

        public void bindTopicHolder(@NonNull TopicItemViewHolder viewHolder, final int i){
            viewHolder.bind(recommendModel.topicRecommend.topicList.get(i), i);
        }

        @Override
        public int getItemCount() {
            return recommendModel.topicRecommend.topicList.size();
        }
    }

    /**
     * Shop rows get only the shop item; unlike topic rows, no position is passed.
     */
    private class ShopAdapter extends RecyclerView.Adapter{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            return createShopHolder(viewGroup, type);
        }

        public ShopItemViewHolder createShopHolder(@NonNull ViewGroup viewGroup, int type){
            return new ShopItemViewHolder(viewGroup, LayoutInflater.from(viewGroup.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindShopHolder((ShopItemViewHolder) viewHolder, i);
        }

        public void bindShopHolder(@NonNull ShopItemViewHolder viewHolder, final int i){
            viewHolder.bind(recommendModel.shopRecommend.shopList.get(i));
        }

        @Override
        public int getItemCount() {
            return recommendModel.shopRecommend.shopList.size();
        }
    }
}
