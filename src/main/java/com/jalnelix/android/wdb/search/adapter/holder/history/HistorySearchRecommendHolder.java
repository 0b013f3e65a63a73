/*
 * Shows recommended shops and recommended topics as two separate vertical lists inside one history
 * item. Both inner adapters read the same recommendModel field, so bindRecommend only stores the
 * new model and tells both adapters to redraw. Each row is built and bound by its own recommend
 * holder class, with topic rows also receiving their position.
 */
package com.jalnelix.android.wdb.search.adapter.holder.history;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.history.recommend.HistoryRecommendShopHolder;
import com.jalnelix.android.wdb.search.adapter.holder.history.recommend.HistoryRecommendTopicHolder;
import com.jalnelix.android.wdb.search.model.response.process.TopicShopRecommendModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class HistorySearchRecommendHolder extends BaseViewHolder {

    /**
     * Read by both adapters on every count and bind; it and its shopRecommend.shopList and
     * topicRecommend.topicList must be non-null whenever either list lays out.
     */
    TopicShopRecommendModel recommendModel;
    RecyclerView shopRecycler;
    RecyclerView topicRecycler;
    ShopAdapter shopAdapter;
    TopicAdapter topicAdapter;

    public HistorySearchRecommendHolder(ViewGroup parent, LayoutInflater inflater){
        super(inflater.inflate(R.layout.wdb_search_item_history_recommend, parent, false));
        shopRecycler = itemView.findViewById(R.id.search_recommend_shop);
        // Each list gets its own LinearLayoutManager, since a layout manager cannot be shared
        // between RecyclerViews.
        shopRecycler.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        shopAdapter = new ShopAdapter();
        shopRecycler .setAdapter(shopAdapter);
        topicRecycler = itemView.findViewById(R.id.search_recommend_topic);
        topicRecycler.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        topicAdapter = new TopicAdapter();
        topicRecycler.setAdapter(topicAdapter);

    }


    /**
     * Replaces the model for both lists at once; no diffing is done, every row is rebound.
     */
    public void bindRecommend(TopicShopRecommendModel e){
        recommendModel = e;
        shopAdapter.notifyDataSetChanged();
        topicAdapter.notifyDataSetChanged();
    }

    private class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createShopHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindShopHolder((HistoryRecommendShopHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The row count follows the shop list size, so shop rows map one-to-one onto list
            // entries.
            return recommendModel.shopRecommend.shopList.size();
        }

        public HistoryRecommendShopHolder createShopHolder(@NonNull ViewGroup parent, int index){
            return new HistoryRecommendShopHolder(parent, LayoutInflater.from(parent.getContext()));
        }

        /**
         * Shop rows receive only the bean, while topic rows below also receive their index.
         */
        public void bindShopHolder(@NonNull HistoryRecommendShopHolder shopHolder, int index) {
            shopHolder.bindShop(recommendModel.shopRecommend.shopList.get(index));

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
            bindTopicHolder((HistoryRecommendTopicHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The row count follows the topic list size, read from the same shared model as the
            // shop list.
            return recommendModel.topicRecommend.topicList.size();
        }

        public HistoryRecommendTopicHolder createTopicHolder(@NonNull ViewGroup parent, int index){
            return new HistoryRecommendTopicHolder(parent, LayoutInflater.from(parent.getContext()));
        }

        public void bindTopicHolder(@NonNull HistoryRecommendTopicHolder topicHolder, int index){
            topicHolder.bindTopic(recommendModel.topicRecommend.topicList.get(index), index);
        }
    }


}
